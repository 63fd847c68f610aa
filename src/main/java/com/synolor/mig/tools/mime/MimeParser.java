/*
 * Parses a raw MIME message string into a flat map keyed by txtBody, htmlBody, attachements, to,
 * from, subject, cc, bcc and date. parse builds a mime4j Message, reads the headers itself and
 * hands a multipart body to parseBodyParts, which walks the parts recursively and decodes text
 * through getTxtPart. Any IOException makes parse return null.
 */
package com.synolor.mig.tools.mime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.james.mime4j.field.address.Address;
import org.apache.james.mime4j.message.BodyPart;
import org.apache.james.mime4j.message.Entity;
import org.apache.james.mime4j.message.Message;
import org.apache.james.mime4j.message.Multipart;
import org.apache.james.mime4j.message.TextBody;
import org.apache.log4j.Logger;

public class MimeParser {
	private static Logger log = Logger.getLogger(MimeParser.class);
	public static Map<String,Object> parse(String mime) {
	    	Map<String,Object> msg = new HashMap<String,Object>();
                try {
                    InputStream is = new ByteArrayInputStream(mime.getBytes());
                    Message mimeMsg = new Message(is);
                    if (mimeMsg.isMultipart()) {
                        Multipart multipart = (Multipart) mimeMsg.getBody();
                        msg.putAll(parseBodyParts(multipart));
                    } else {
                         // Only a TextBody is decoded; otherwise text stays null, so a text/plain
                         // or text/html message stores null under its key, and other single-part
                         // types store no body key.
                         String text = mimeMsg.getBody() instanceof TextBody ? getTxtPart(mimeMsg) : null;
                        // Determine the mime-type
                        if(mimeMsg.isMimeType("text/plain")){
                            msg.put("txtBody",text);
                        }else if(mimeMsg.isMimeType("text/html")){
                            msg.put("htmlBody", text);
                        } 
                    }
                    // The to key is always set, holding an empty list when there is no To header,
                    // whereas cc and bcc below are added only when non-empty.
                    List<String> toList = new ArrayList<String>();
                    if(mimeMsg.getTo() != null){
                    for(Address address : mimeMsg.getTo()){
                	toList.add(address.getDisplayString());
                    }
                    }
                    msg.put("to",toList);
                    msg.put("from", mimeMsg.getFrom().toString());
                    msg.put("subject", mimeMsg.getSubject());                    
                    if(mimeMsg.getCc() != null && !mimeMsg.getCc().isEmpty()){
                	List<String> ccList = new ArrayList<String>();
                        for(Address address : mimeMsg.getCc()){
                            
                	ccList.add(address.getDisplayString());
                        }
                        msg.put("cc", ccList);
                    }
                    if(mimeMsg.getBcc() != null && !mimeMsg.getBcc().isEmpty()){
                	List<String> bccList = new ArrayList<String>();
                        for(Address address : mimeMsg.getBcc()){
                            
                	bccList.add(address.getDisplayString());
                        }
                        msg.put("bcc", bccList);
                    }
                    msg.put("date",mimeMsg.getDate());
                } catch (IOException e) {
                	log.error(e.getMessage());
                	e.printStackTrace();
                	// Drops whatever was already put, so callers get null rather than a map with
                	// only some keys.
                	msg = null;
                }
		return msg;
	}
 
	private static Map<String,Object> parseBodyParts(Multipart multipart)
	        throws IOException {
		// The buffers outlive each loop pass, so sibling text parts are concatenated; each append
		// re-puts the running total, e.g. parts "Hi " and "there" leave txtBody as "Hi there".
		StringBuffer txtBody = new StringBuffer();
		StringBuffer htmlBody = new StringBuffer();
		List<String> attachementsName = new ArrayList<String>();
		Map<String,Object> map = new HashMap<String,Object>();
	    for (BodyPart part : multipart.getBodyParts()) {
	        if (part.isMimeType("text/plain")) {
	        	String txt = getTxtPart(part);
	        	txtBody.append(txt);
	        	map.put("txtBody", txtBody.toString());
	        }else if (part.isMimeType("text/html")) {
	            String html = getTxtPart(part);
            	htmlBody.append(html);
            	map.put("htmlBody", htmlBody.toString());
	        }else if(part.getDispositionType() != null && !part.getDispositionType().equals("")){  
	            attachementsName.add(part.getFilename());
	            map.put("attachements", attachementsName);
	        }
	        if(part.isMultipart()) {
	        	// The nested map's keys replace this level's, so a nested txtBody or attachements
	        	// list overwrites what earlier siblings gathered rather than merging with it.
	        	map.putAll(parseBodyParts((Multipart)part.getBody()));
	        }
	    }
	    return map;
	}
	@SuppressWarnings("static-access")
	private static String getTxtPart(Entity part) throws IOException {
		// The body must be a TextBody; parse checks this with instanceof, while parseBodyParts
		// relies on the MIME type alone.
		TextBody tb = (TextBody) part.getBody();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    tb.writeTo(baos);
	    // The decoded body bytes become a String in the charset the part declares.
	    return baos.toString(part.getCharset());
	}
}
