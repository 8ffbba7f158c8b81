/*
 * A probe command that runs until stopped, such as Udpping.
 */
package com.xd.netanalyse.command;

public interface UCommandPerformer {

    void run();

    void stop();
}
