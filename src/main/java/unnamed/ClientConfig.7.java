package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Parses server XML responses and persists the config sections into the eight records of the
 * "SystemConfig" store.
 */
public final class ClientConfig implements EventListener, ContactCallback, Runnable
{
	public ContactCallback listener;
	public static Dispatcher contactCache;
	public long lastTime;
	public static String zeroTime = "00:00:00";
	public static String zeroDuration = "0.0:0:0";
	public int state;

	public static String serverUrl;
	public static String idleTimeText;
	public static String authToken;
	public static String cachedDomain;
	public static String feeAgreement;
	public static String authToken2;
	public static String mobileNo;
	public static String selfUri;
	public static String localUri;
	public static String deviceId2;
	public static String localAddress;
	public static String deviceId;
	public static int counter;

	// cached contents of the records 1..8 of the "SystemConfig" store
	private static String[] typeNames;
	private static String[] actionNames;
	private static String[] cachedValues;
	private static String[] serverCache;
	private static String[] resultNames;
	private static String[] eventNames;
	private static String[] codeNames;
	private static String[] clientConfigCache;

	
    /**
     * Each array is written as a count byte followed by that many UTF strings into its fixed
     * record: 1 versions, 2 mobile number, 3 client, 4 servers, 5 service numbers, 6 parameters, 7
     * hints, 8 client config. Null entries are stored as "".
     */
    private void saveConfig(String[] v, String mob, String[] c, String[] s, String[] sn, String[] p, String[] h, String cc) {
        RecordStore rs;
        DataOutputStream dos;
       
        rs = openStore("SystemConfig");
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            // an empty store gets its eight records first
            if(rs.getNumRecords() < 1) {
                // Each placeholder is a single zero count byte, which loadConfigRecords reads as
                // an empty array; the eight adds give a fresh store the IDs 1..8 that setRecord
                // needs below.
                dos.writeByte(0);
                byte emptyData[] = bos.toByteArray();
                rs.addRecord(emptyData, 0, emptyData.length);
                rs.addRecord(emptyData, 0, emptyData.length);
                rs.addRecord(emptyData, 0, emptyData.length);
                rs.addRecord(emptyData, 0, emptyData.length);
                rs.addRecord(emptyData, 0, emptyData.length);
                rs.addRecord(emptyData, 0, emptyData.length);
                rs.addRecord(emptyData, 0, emptyData.length);
                rs.addRecord(emptyData, 0, emptyData.length);
                // Clear the placeholder byte so it does not prefix the first real record.
                bos.reset();
            }
            // A null argument leaves that record as stored, so one call can rewrite only some
            // records.
            if(v != null) {
                // The count is one byte and the loop index is a byte, so each array must keep at
                // most 127 entries; a larger count reads back as negative and the load fails.
                dos.writeByte(v.length);
                for(byte index = 0; index < v.length; index++)
                    dos.writeUTF(v[index] != null ? v[index] : "");

                byte versionData[] = bos.toByteArray();
                rs.setRecord(1, versionData, 0, versionData.length);
                // Reset after each record; without it the next record would carry this one's bytes
                // in front.
                bos.reset();
            }
            if(mob != null) {
                // Single strings are stored as a one-entry array so all records read back the same
                // way.
                dos.writeByte(1);
                dos.writeUTF(mob);
                byte mobileData[] = bos.toByteArray();
                rs.setRecord(2, mobileData, 0, mobileData.length);
                bos.reset();
            }
            if(c != null) {
                dos.writeByte(c.length);
                for(byte index = 0; index < c.length; index++)
                    dos.writeUTF(c[index] != null ? c[index] : "");

                byte clientData[] = bos.toByteArray();
                rs.setRecord(3, clientData, 0, clientData.length);
                bos.reset();
            }
            if(s != null) {
                dos.writeByte(s.length);
                for(byte index = 0; index < s.length; index++)
                    dos.writeUTF(s[index] != null ? s[index] : "");

                byte serverData[] = bos.toByteArray();
                rs.setRecord(4, serverData, 0, serverData.length);
                bos.reset();
            }
            if(sn != null) {
                dos.writeByte(sn.length);
                for(byte index = 0; index < sn.length; index++)
                    dos.writeUTF(sn[index] != null ? sn[index] : "");

                byte serviceNoData[] = bos.toByteArray();
                rs.setRecord(5, serviceNoData, 0, serviceNoData.length);
                bos.reset();
            }
            if(p != null) {
                dos.writeByte(p.length);
                for(byte index = 0; index < p.length; index++)
                    dos.writeUTF(p[index] != null ? p[index] : "");

                byte parameterData[] = bos.toByteArray();
                rs.setRecord(6, parameterData, 0, parameterData.length);
                bos.reset();
            }
            if(h != null) {
                dos.writeByte(h.length);
                for(byte index = 0; index < h.length; index++)
                    dos.writeUTF(h[index] != null ? h[index] : "");

                byte hintData[] = bos.toByteArray();
                rs.setRecord(7, hintData, 0, hintData.length);
                bos.reset();
            }
            if(cc != null) {
                dos.writeByte(1);
                dos.writeUTF(cc);
                byte clientConfigData[] = bos.toByteArray();
                rs.setRecord(8, clientConfigData, 0, clientConfigData.length);
            }
            bos.close();
            dos.close();
        }
        catch(Exception exception) { 
        	   // Records written before the failure stay written; the store is still closed in
        	   // finally.
        	   exception.printStackTrace();
               return; 
        	   } 
        finally { 
        	closeStore(rs);  
        	}
       
    }

    public static String getConfigValue(String path, byte key) {
        if(path.equals("versions")) {
            if(typeNames == null)
              try {
                    // The cache is assigned before indexing, so an out-of-range key on this first
                    // load returns null, while later calls index the cached array directly and let
                    // ArrayIndexOutOfBoundsException escape. If the load returns null, the cache
                    // stays null and the next call tries again.
                    typeNames = loadConfigRecords((byte)1);
                    return typeNames[key];
                }
              catch(Exception e) { return null;  }
            else return typeNames[key];
        }
        if(path.equals("mobile_no")) {
            if(actionNames == null)
                try {
                    actionNames = loadConfigRecords((byte)2);
                    return actionNames[key];
                }
                catch(Exception e) { 
                  return null;  
                }
            else return actionNames[key];
        }
        if(path.equals("client")) {
            if(cachedValues == null)
                try {
                    cachedValues = loadConfigRecords((byte)3);
                    return cachedValues[key];
                }
                catch(Exception e) {
                  return null;  
                }
            else return cachedValues[key];
        }
        if(path.equals("server")) {
            if(serverCache == null)
                try {
                    serverCache = loadConfigRecords((byte)4);
                    return serverCache[key];
                }
                catch(Exception e) {
                  return null;  
                }
            else return serverCache[key];
        }
        if(path.equals("service_no")) {
            if(resultNames == null)
                try {
                    resultNames = loadConfigRecords((byte)5);
                    return resultNames[key];
                }
               catch(Exception e) {
                   return null; 
               }
            else  return resultNames[key];
        }
        if(path.equals("parameters")) {
            if(eventNames == null)
                try {
                    eventNames = loadConfigRecords((byte)6);
                    return eventNames[key];
                }
                catch(Exception e) { 
                   return null; 
                }
            else  return eventNames[key];
        }
        if(path.equals("hints")) {
            if(codeNames == null)
                try {
                    codeNames = loadConfigRecords((byte)7);
                    return codeNames[key];
                }
                catch(Exception e) {  
                   return null;
                }
            else  return codeNames[key];
        }
        if(path.equals("client_config")) {
            if(clientConfigCache == null)
                try {
                    clientConfigCache = loadConfigRecords((byte)8);
                    return clientConfigCache[key];
                }
                catch(Exception e) {
                  return null;  
                }
            else  return clientConfigCache[key];
        }
        // Any other path returns null.
        return null;
    }

    /**
     * The key is the record ID. Returns null when the store has fewer records than the key or when
     * reading fails.
     */
    private static String[] loadConfigRecords(byte key) {
        RecordStore store = openStore("SystemConfig");
        try {
            if(store.getNumRecords() >= key) {
                byte record[] = store.getRecord(key);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));
                String values[] = new String[dis.readByte()];
                for(byte index = 0; index < values.length; index++)
                    values[index] = dis.readUTF();

                return values;
            }
        }
        catch(Exception exception) { 
        	return null;  
        	}
        finally { 
        	closeStore(store); 
        	}
        return null;
    }

	/**
	 * With config set, reads the config document into the store and the static fields; otherwise
	 * reads the user URI from a results document.
	 */
	public final void parseResponse(String result, boolean config) throws Exception {
        int index;
 
        // Drop the XML declaration so the parser starts at the root element.
        if((index = result.indexOf("?>")) >= 0)
            result = result.substring(index + 2);
        InputStreamReader inputStreamReader = StringUtil.toReader(result, Charsets._enc);
		XmlParser xmlParser = new XmlParser();
		xmlParser.setInput(inputStreamReader);
		Log.log("HttpHandlerNew._enc=="+Charsets._enc, this, (byte) 5);
		xmlParser.next();
		if(config) {
			while(!xmlParser.name.equals("config")){
				xmlParser.nextTag();
			}
	        // Without the attribute, the earlier mobileNo is kept and saved again below.
	        if(xmlParser.getAttributeValue("", "mobile-no") != null){
	        	mobileNo = xmlParser.getAttributeValue("", "mobile-no");
	        	Log.log("\u771F\u5B9E\u624B\u673A\u53F7:"+mobileNo, this, (byte) 5);
	        }else {
	        	Log.log("\u65E0\u6CD5\u62FF\u5230\u771F\u5B9E\u624B\u673A\u53F7"+mobileNo, this, (byte) 5);
	        }
	        
	        String versions[];
	        // Versions start from the stored record, so sections missing from this response keep
	        // their stored version.
	        if((versions = loadConfigRecords((byte)1)) == null)
	            versions = new String[6];
	        String clientInfo[] = null;
	        String serverUrls[] = null;
	        String serviceNumbers[] = null;
	        String parameters[] = null;
	        String hints[] = null;
	        String clientConfigValue = null;
			while(xmlParser.nextTag() == 2) {
			    if(xmlParser.name.equals("client")) {
			        // Array slot positions below are the stored layout that getConfigValue keys
			        // index into, so they must not be reordered.
			        versions[0] = xmlParser.getAttributeValue("", "version");
			        //client content
			        clientInfo = new String[4];
			        int event;
			        while((event = xmlParser.next()) > 0) {
			            String tag = xmlParser.name;
			            if(event == 2) {
			                if(tag.equals("compatible"))
			                    clientInfo[0] = xmlParser.nextText();
			                else
			                if(tag.equals("date"))
			                    clientInfo[1] = xmlParser.nextText();
			                else
			                if(tag.equals("install-uri")) {
			                    clientInfo[2] = xmlParser.getAttributeValue("", "size");
			                    clientInfo[3] = xmlParser.nextText();
			                }
			            } else
			            if(event == 3 && tag.equals("client"))
			                break;
			        }
			        
			    } else
			    if(xmlParser.name.equals("servers")) {
			        versions[1] = xmlParser.getAttributeValue("", "version");
			        //servers content
			        serverUrls = new String[8];
			        int event;
			        while((event = xmlParser.next()) > 0) {
			            String tag = xmlParser.name;
			            if(event == 2) {
			                if(tag.equals("apply-sub-service"))
			                    serverUrls[0]="http" + xmlParser.nextText().substring(4);
			                else
			                if(tag.equals("get-general-info"))
			                    serverUrls[1] = "http" + xmlParser.nextText().substring(4);
			                else
			                if(tag.equals("get-svc-order-status"))
			                    serverUrls[2] ="http" + xmlParser.nextText().substring(4);
			                else
			                if(tag.equals("get-system-status"))
			                    serverUrls[3] = "http" +xmlParser.nextText().substring(4);
			                else
			                if(tag.equals("get-uri"))
			                    serverUrls[4] = "http" +xmlParser.nextText().substring(4);
			                else
			                if(tag.equals("sipc-proxy"))
			                    serverUrls[5] = xmlParser.nextText();
			                else
			                if(tag.equals("ssi-app-sign-in"))
			                    serverUrls[6] = "http" +xmlParser.nextText().substring(4);
			                else
			                if(tag.equals("sub-service"))
			                    serverUrls[7] = "http" + xmlParser.nextText().substring(4);
			            } else
			            if(event == 3 && tag.equals("servers"))
			                break;
			        }

			    } else
			    if(xmlParser.name.equals("service-no")) {
			        versions[2] = xmlParser.getAttributeValue("", "version");
			        //service content
			        serviceNumbers = new String[4];
			        int event;
			        while((event = xmlParser.next()) > 0) {
			            String tag = xmlParser.name;
			            if(event == 2) {
			                if(tag.equals("help-desk"))
			                    serviceNumbers[0] = xmlParser.nextText();
			                else
			                if(tag.equals("ivr"))
			                    serviceNumbers[1] = xmlParser.nextText();
			                else
			                if(tag.equals("rbt"))
			                    serviceNumbers[2] = xmlParser.nextText();
			                else
			                if(tag.equals("sms"))
			                    serviceNumbers[3] = xmlParser.nextText();
			            } else
			            if(event == 3 && tag.equals("service-no"))
			                break;
			        }

			    } else
			    if(xmlParser.name.equals("parameters")) {
			        versions[3] = xmlParser.getAttributeValue("", "version");
			        //parameter content
			        parameters = new String[12];
			        int event;
			        while((event = xmlParser.next()) > 0){
			            String tag = xmlParser.name;
			            if(event == 2) {
			                if(tag.equals("batch-sms-max-receivers"))
			                    parameters[0] = xmlParser.nextText();
			                else
			                if(tag.equals("ivr-invite-timeout"))
			                    parameters[1] = xmlParser.nextText();
			                else
			                if(tag.equals("max-ivr-participants"))
			                    parameters[2] = xmlParser.nextText();
			                else
			                if(tag.equals("max-msg-convert-sms"))
			                    parameters[3] = xmlParser.nextText();
			                else
			                if(tag.equals("max-msg-length"))
			                    parameters[4] = xmlParser.nextText();
			                else
			                if(tag.equals("max-sms-length"))
			                    parameters[5] = xmlParser.nextText();
			                else
			                if(tag.equals("max-sms-unicode"))
			                    parameters[6] = xmlParser.nextText();
			                else
			                if(tag.equals("single-sms-max-length"))
			                    parameters[7] = xmlParser.nextText();
			                else
			                if(tag.equals("max-blacklist"))
			                    parameters[8] = xmlParser.nextText();
			                else
			                if(tag.equals("max-buddies"))
			                    parameters[9] = xmlParser.nextText();
			                else
			                if(tag.equals("max-buddy-list"))
			                    parameters[10] = xmlParser.nextText();
			                else
			                if(tag.equals("max-chat-buddies"))
			                    parameters[11] = xmlParser.nextText();
			            } else
			            if(event == 3 && tag.equals("parameters"))
			                break;
			        }

			    } else
			    if(xmlParser.name.equals("hints")) {
			        versions[4] = xmlParser.getAttributeValue("", "version");
			        //hints content
			        hints = new String[7];
			        int event;
			        while((event = xmlParser.next()) > 0) {
			            String tag = xmlParser.name;
			            if(event == 2) {
			                if(tag.equals("i-not-log-on"))
			                    hints[0] = xmlParser.nextText();
			                else
			                if(tag.equals("i-not-online"))
			                    hints[1] = xmlParser.nextText();
			                else
			                if(tag.equals("participants-not-online"))
			                    hints[2] = xmlParser.nextText();
			                else
			                if(tag.equals("user-busy"))
			                    hints[3] = xmlParser.nextText();
			                else
			                if(tag.equals("user-in-blacklist"))
			                    hints[4] = xmlParser.nextText();
			                else
			                if(tag.equals("user-offline"))
			                    hints[5] = xmlParser.nextText();
			                else
			                if(tag.equals("user-sms-status"))
			                    hints[6] = xmlParser.nextText();
			            } else
			            if(event == 3 && tag.equals("hints"))
			                break;
			        }

			    } else
			    if(xmlParser.name.equals("client-config")) {
			        versions[5] = xmlParser.getAttributeValue("", "version");
			        int event;
			        while((event = xmlParser.next()) > 0) {
			            String tag = xmlParser.name;
			            if(event == 2) {
			                if(tag.equals("item")){
			                    // Only the item keyed mobile-no-dist is kept; its value becomes
			                    // record 8 and is later parsed by parseTimestamps.
			                    if(xmlParser.getAttributeValue("", "key").equals("mobile-no-dist")) {
			                        String temp = xmlParser.getAttributeValue("", "value");
			                        clientConfigValue = temp;
			                        xmlParser.nextTag();
			                        xmlParser.require(3, "", "item");
			                    } else {
			                        xmlParser.nextTag();
			                        xmlParser.require(3, "", "item");
			                    }
			                }
			            } else
			            if(event == 3 && tag.equals("client-config")){
			                break;
			            }
			        }
			        
			    } else
			    if(!xmlParser.name.equals("http-applications")) {
			         xmlParser.nextText();
			    } 
			}

			saveConfig(versions, mobileNo, clientInfo, serverUrls, serviceNumbers, parameters, hints, clientConfigValue);
			// These reads go through the caches, which this class fills once and never clears, so
			// a cache loaded before this saveConfig keeps returning the older values.
			cachedDomain = getConfigValue("server", (byte)1);
			authToken2 = getConfigValue("server", (byte)2);
			idleTimeText = getConfigValue("server", (byte)4);
			deviceId2 = getConfigValue("service_no", (byte)1);
			String proxy = getConfigValue("server", (byte)5);
			if(proxy != null && proxy.trim().length() > 0)
			    try{
			    	deviceId = StringUtil.split(proxy, ":")[0];
			    	counter = Integer.parseInt(StringUtil.split(proxy, ":")[1]);
			    } catch(NumberFormatException e){
			    	e.printStackTrace();
			    }
			else{
			    // A missing or blank proxy aborts the call after the config has already been
			    // saved.
			    throw new Exception("0");
			}
			serverUrl = getConfigValue("server", (byte)6);
			authToken = getConfigValue("server", (byte)7);
			try {
				// A failure here is only printed, and recentIds then keeps its earlier value.
				parseTimestamps(getConfigValue("client_config", (byte)0));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Slot 2 holds max-ivr-participants; a missing value or one outside -128..127 falls
			// back to 8.
			String maxIvrParticipants = getConfigValue("parameters", (byte)2);
			try {
				ChatSession.flag = Byte.parseByte(maxIvrParticipants);
			} catch (NumberFormatException e) {
				ChatSession.flag = 8;
			}
		} else {
			while(!xmlParser.name.equals("results")) {
				xmlParser.nextTag();
			}
			xmlParser.require(2, "", "results");
			while(xmlParser.nextTag() == 2) {
			    if(xmlParser.name.equals("uri")){
			        xmlParser.require(2, "", "uri");
			        // The uri element carries the address in "value", the user element in "uri";
			        // whichever comes last wins.
			        selfUri = xmlParser.getAttributeValue("", "value");
			        localUri = StringUtil.toLocalUri(selfUri);
			        localAddress = StringUtil.toLocalAddress(selfUri);
			        xmlParser.nextText();
			        xmlParser.require(3, "", "uri");
			    } else if(xmlParser.name.equals("user")){
			    	xmlParser.require(2, "", "user");
			        selfUri = xmlParser.getAttributeValue("", "uri");
			        localUri = StringUtil.toLocalUri(selfUri);
			        localAddress = StringUtil.toLocalAddress(selfUri);
			        xmlParser.nextText();
			        xmlParser.require(3, "", "user");
					
				} else {
					xmlParser.nextText();
				} 
				
			}
			xmlParser.require(3, "", "results");
		}
		
		
	}
	
	/**
	 * Reads <d s=".." e=".."/> pairs under <c> into ChatUiConfig.recentIds, flattened in document
	 * order, e.g. two elements with s=1 e=2 and s=3 e=4 give {1, 2, 3, 4}. A missing or
	 * non-numeric attribute throws NumberFormatException, and more than 127 values overflow the
	 * byte index.
	 */
	private static void parseTimestamps(String xml) throws Exception {
		InputStreamReader inputStreamReader = StringUtil.toReader(xml, Charsets._enc);
		XmlParser xmlParser = new XmlParser();
		xmlParser.setInput(inputStreamReader);
		xmlParser.next();
			
		while (!xmlParser.name.equals("c"))
			xmlParser.nextTag();
		xmlParser.require(2, "", "c");
		// each <d> element adds its "s" and "e" values
		Vector vector = new Vector(8);
		while (xmlParser.nextTag() == 2) {
			if(xmlParser.name.equals("d")){
				xmlParser.require(2, "", "d");
				vector.addElement(xmlParser.getAttributeValue("", "s"));
				vector.addElement(xmlParser.getAttributeValue("", "e"));
				xmlParser.nextTag();
				xmlParser.require(3, "", "d");
			}
		}
		xmlParser.require(3, "", "c");
		byte index;
		ChatUiConfig.recentIds = new long[vector.size()];
		for (index = 0; index < vector.size(); index++){
			ChatUiConfig.recentIds[index] = Long.parseLong((String) vector.elementAt(index));
			System.out.println(ChatUiConfig.recentIds[index]);
		}
	}
	
	/**
	 * Fee texts join with a newline onto feeAgreement, also across calls, since nothing here
	 * resets it; an agreement element replaces everything gathered so far, so a fee after it is
	 * appended to the agreement text.
	 */
	public final void parseFeeText(String xml) throws Exception {
		InputStreamReader inputStreamReader  = StringUtil.toReader(xml, Charsets._enc);
		XmlParser xmlParser = new XmlParser();
		xmlParser.setInput(inputStreamReader);
		xmlParser.next();
		while(!xmlParser.name.equals("results")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "results");
		while(xmlParser.nextTag() == 2) {
		    if(xmlParser.name.equals("fee")) {
		        xmlParser.require(2, "", "fee");
		        feeAgreement = feeAgreement == null ? xmlParser.getAttributeValue("", "text") : (new StringBuffer(String.valueOf(feeAgreement))).append("\n").append(xmlParser.getAttributeValue("", "text")).toString();
		        xmlParser.nextTag();
		        xmlParser.require(3, "", "fee");
		    } else
		    if(xmlParser.name.equals("agreement")) {
		        xmlParser.require(2, "", "agreement");
		        feeAgreement = xmlParser.nextText();
		        xmlParser.require(3, "", "agreement");
		    }
		}
		xmlParser.require(3, "", "results");
	}
}
