/* Stand-in for the iFlytek speech SDK (a cloud service this project cannot reach): init callback. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
