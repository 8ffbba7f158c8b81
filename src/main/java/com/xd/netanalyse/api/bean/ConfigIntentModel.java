/*
 * The probe settings a result was taken under, attached to a PingDataBean.
 */
package com.xd.netanalyse.api.bean;

public class ConfigIntentModel {
}
