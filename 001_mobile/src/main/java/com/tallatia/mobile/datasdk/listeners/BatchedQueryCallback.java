/*
 * Callback that receives one queried batch of SMSMessage records as a list.
 */
package com.tallatia.mobile.datasdk.listeners;

import com.tallatia.mobile.datasdk.models.SMSMessage;

import java.util.List;

public interface BatchedQueryCallback {
    void onBatchQueried(List<SMSMessage> mms);
}
