/*
 * Callback interface for stream and tuner events. It carries the network, transport stream,
 * service, event and affiliation ids; text, captions, names and item descriptions as raw byte
 * arrays; event start time and duration; and changes of tuning, reachability and receiving state.
 */
package com.melneza.magnezio;

public interface MelnezaEventListener {
    void onNetworkId(int networkId);

    void onCaptionExtracted(byte[] text, int length);
    void onTransportStreamId(int transportStreamId);
    void onText(byte[] text);
    void onServiceId(int serviceId);
    void onEventId(int eventId);
    void onAffiliationId(int affiliationId);
    void onTsName(byte[] tsName);

    void onItemDescription(byte[] description);
    void onItemDescriptionName(byte[] description);
    void onEventName(byte[] eventName);
    void onStartTime(int startTime);
    void onDuration(int duration);
    void notifyEventMetaData();

    void onTunerStartTuning();
    void onTunerUnreachable();
    void onTunerStartReceiving();
    void onTunerReachable();
    void onTunerFinishTuning();
    void onTunerFinishReceiving();
    void onTunerError();
    void onTunerInfo(String info);
}
