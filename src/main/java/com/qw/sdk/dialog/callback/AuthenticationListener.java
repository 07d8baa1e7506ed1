/*
 * Authentication result callback: success carries the FcmDataInfo, failure carries nothing.
 */
package com.qw.sdk.dialog.callback;

import com.qw.sdk.model.FcmData;

public interface AuthenticationListener {
    void onSuccess(FcmData.FcmDataInfo fcmDataInfo);

    void onFail();
}
