package com.talnovex.modelapp.event;

import java.util.Map;

/**
 * Alipay's result map, tagged with the screen that started the payment.
 */
public class PayEvent {

    public enum PayEventType { MODEL_INFO, REAL_NAME, DAILY_INFO }

    public final Map<String, String> mResult;
    public final PayEventType eventType;

    public PayEvent(Map<String, String> mResult, PayEventType eventType) {
        this.mResult = mResult;
        this.eventType = eventType;
    }
}
