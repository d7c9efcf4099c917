/*
 * Holds one broadcast service entry per "service" element read through XmlUtils from
 * tuner/services.xml. loadServices fills the static services array only when NDKforSocionext
 * reports true. When that check fails, or no element list is returned, services keeps its previous
 * value, which is null until a load succeeds.
 */
package com.melneza.magnezio;

import android.content.Context;
import android.util.Log;

import com.melneza.xml.XmlUtils;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class TunerService {
	String serviceName;
	int serviceId;
	
	int videoPid;
	int audioPid;
	int pcrPid;
	String homepage;
	String ts;
	
	public static void loadServices(Context context) {
		if (!MelnezaNativePlayer.NDKforSocionext())
			return;
		NodeList list = XmlUtils.getElements(context, "tuner/services.xml", "service");
		if (list == null)
			return;
		int n = list.getLength();
		// At most 12 entries are kept. With 15 elements, only the first 12, in document order,
		// become services.
		if (n > 12)
			n = 12;
		services = new TunerService[n];
		for (int i = 0; i < n; i++) {
			Node node = list.item(i);
			TunerService service = new TunerService();
			services[i] = service;
			
			NamedNodeMap elementAttributes = node.getAttributes();
			// A node without attributes still gets a TunerService, and its fields keep their
			// defaults: null strings and zero ids and PIDs.
			if (elementAttributes != null) {
				service.serviceName = XmlUtils.getAttribute(elementAttributes, "name");
                service.serviceId = XmlUtils.getIntAttribute(elementAttributes, "service_id");
                service.videoPid = XmlUtils.getIntAttribute(elementAttributes, "video_pid");
                service.audioPid = XmlUtils.getIntAttribute(elementAttributes, "audio_pid");
                service.pcrPid = XmlUtils.getIntAttribute(elementAttributes, "pcr_pid");
                service.ts = XmlUtils.getAttribute(elementAttributes, "ts");
                service.homepage = XmlUtils.getAttribute(elementAttributes, "homepage");
				
				Log.i("Magnezio", "Service: " + service.serviceName +
						", service_id=" + service.serviceId +
						", video_pid=" + service.videoPid +
						", audio_pid=" + service.audioPid +
						", pcr_pid=" + service.pcrPid +
						", homepage=" + service.homepage +
						", ts=" + service.ts);
			}
		}
	}

	/**
	 * Replaced as a whole on each successful load, and indexed in the same order as the XML
	 * elements.
	 */
	static TunerService[] services;

}
