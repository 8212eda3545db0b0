/*
 * Builds an empty Sfp whose head, request with contents, and response with result and contents are
 * all present, so callers can fill nested fields through setters without creating each level or
 * checking for null.
 */
package com.lormelio.gcf.sfp;

import com.lormelio.gcf.sfp.protocol.Head;
import com.lormelio.gcf.sfp.protocol.Result;
import com.lormelio.gcf.sfp.protocol.Sfp;
import com.lormelio.gcf.sfp.protocol.SfpRequest;
import com.lormelio.gcf.sfp.protocol.SfpRequestContents;
import com.lormelio.gcf.sfp.protocol.SfpResponse;
import com.lormelio.gcf.sfp.protocol.SfpResponseContents;

public class Sfps {
	
	public static Sfp make() {
		Sfp sfp = new Sfp();
		sfp.setHead(new Head());
		SfpRequest sfpRequest = new SfpRequest();
		SfpResponse sfpResponse = new SfpResponse();
		sfp.setRequest(sfpRequest);
		sfp.setResponse(sfpResponse);
		
		sfpRequest.setContents(new SfpRequestContents());
		sfpResponse.setResult(new Result());
		sfpResponse.setContents(new SfpResponseContents());
		return sfp;
	}
}
