package unnamed;

import com.prinofen.ui.PrinofenMIDlet;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ClientConfig implements EventListener, Listener, Runnable 
{
	/*--- Fields ---*/

	private Vector responses;

	public Listener listener;

	public long lastTime;

	public int state;

	public HeartbeatThread heartbeat = null;

	public static String serverUrl;
	
	public static String authToken;
	
	public static String authToken2;

	public static String selfUri;
	
	public static String localUri;

	public byte connectionState;

	/**
	 * Blocked uri mapped to its local name, or to "" when the server sent none.
	 */
	public Hashtable blackList = new Hashtable();

	public static boolean matchEnabled;

	/**
	 * Default permission strings by index: phone, birthday, contact, buddy, ivr.
	 * readPermissionDefaults replaces the whole array.
	 */
	public String[] defaultPermissions = 
	{"0", "1", "1", "2", "2"};

	/**
	 * Copies the attributes of each personal element into info. A missing attribute leaves the old
	 * value in place.
	 */
	private static void loadPersonalInfo(final ProfileInfo info, final String xml,
			final boolean forceBirthDate) throws Exception 
	{
		final InputStreamReader reader = StringUtil.toReader(xml, HttpTask.defaultEncoding);
		XmlParser parser;
		(parser = new XmlParser()).setInput(reader);
		parser.start();
		// ########## 用户资料 ##########
		parser.require(2, "", "results");
		// #### 用户 ####
		while (parser.nextTag() == 2) 
		{
			if (parser.name.equals("personal")) 
			{
				try 
				{
					parser.require(2, "",
							"personal");
					// 版本号

					info.version = parser.getAttributeValue("", "version");

					final String nickname = parser.getAttributeValue("", "nickname");
					
						// match-enabled is parsed as a byte and only "1" turns it on. If the
						// attribute is absent, the static flag keeps its value.
						if (parser.getAttributeValue("", "match-enabled") != null)
							ClientConfig.matchEnabled = Byte
									.parseByte(parser.getAttributeValue("", "match-enabled")) == 1;
							
					if (nickname != null)
						info.nickname = nickname;
					
					// 性别
					final String gender = parser.getAttributeValue("", "gender");
					
					if (gender != null)
						info.gender = Byte.parseByte(gender);
					
					final String impresa = parser.getAttributeValue("", "impresa");
					
					if (impresa != null)
						info.impresa = impresa;

					// 姓名
					final String name = parser.getAttributeValue("", "name");
					
					if (name != null)
						info.name = name;

					String birthDate;
					// With forceBirthDate the birth-date is taken as sent. Otherwise it is taken
					// only when birthday-valid is "1".
					if (forceBirthDate) 
					{
						// 生日
						birthDate = parser.getAttributeValue("", "birth-date");
						if (birthDate != null)
							info.birthDate = birthDate;
					} 
					else 
					{
						final String birthdayValid = parser.getAttributeValue("", "birthday-valid");
						if (birthdayValid != null && birthdayValid.equals("1")) 
						{
							// 生日
							birthDate = parser.getAttributeValue("", "birth-date");
							
							if (birthDate != null)
								info.birthDate = birthDate;
						}
					}
					
					final String profile = parser.getAttributeValue("", "profile");
					if (profile != null)
						info.profile = profile;
					// The personal element must hold no child elements, because the very next tag
					// has to be its closing one.
					parser.nextTag();
					parser.require(3,
							"", "personal");
				} 
				catch (NumberFormatException e) 
				{
					e.printStackTrace();
				} catch (IOException e) 
				{
					e.printStackTrace();
				} 
				catch (PositionedException e) 
				{
					e.printStackTrace();
				}
			}
		}
		parser.require(3, "", "results");
	}

	/**
	 * Builds record's groups, uri list, uri table and group membership from the contact list
	 * reply, and records blocked uris in blackList.
	 */
	private void readContactsList(final RecordNode record, final String xml)
			throws Exception 
	{
		String localVersion = null;
		Contact[] groups = null;
		final InputStreamReader reader = StringUtil.toReader(xml, HttpTask.defaultEncoding);
		Log.log("===readXmlGetContactsList=========1===" + xml, this, (byte) 4);
		final Vector groupList = new Vector();
		final Vector contactList = new Vector();
		final Vector contactGroups = new Vector();
		XmlParser parser;
		(parser = new XmlParser()).setInput(reader);
		parser.start();
		// ########## 联系人列表 ##########
		while (!parser.name.equals("results"))
		parser.nextTag();
		parser.require(2, "", "results");
		// #### 联系人 ####
		while (parser.nextTag() == 2) 
		{
			if (parser.name.equals("contacts")) 
			{
				parser.require(2, "",
						"contacts");
				// ### 版本号 ###

				record.version = parser.getAttributeValue("", "version");
				// 与上一版本进行比较，版本号一致 则使用本地通讯录数据
				localVersion = readListHeader();

				// If the server version equals the stored header, this returns before groups, uris
				// and membership are assigned and before blacklisted contacts are marked.
				// record.updated = false signals that the local data stays in use.
				if ((record.version).equals(localVersion)) 
				{
					record.updated = false;
					return;
				}

				boolean strangerGroupAdded = false;

				// ### 联系人分组 ###
				while (parser.nextTag() == 2) 
				{
					if (parser.name.equals("buddy-lists"))
					{
						parser.require(2, "",
								"buddy-lists");
						while (parser.nextTag() == 2) 
						{
							if (parser.name.equals("buddy-list"))
							{
								try
								{
									parser.require(2, "",
											"buddy-list");
								// #### 分组ID ####
								final String groupId = parser.getAttributeValue("", "id");
								// #### 分组名称 ####

								final String groupName = parser.getAttributeValue("", "name");
								// 组到组集

								groupList.addElement(new Contact(Byte
												.parseByte(groupId),
												groupName));
								parser.nextTag();
								parser.require(3,
										"", "buddy-list");
								}
								catch(NumberFormatException e) 
								{
									e.printStackTrace();
								} 
								catch (IOException e) 
								{
									e.printStackTrace();
								} 
								catch (PositionedException e) 
								{
									e.printStackTrace();
								}
							}
						}
						parser.require(3, "", "buddy-lists");
					} 
					else if (parser.name.equals("buddies"))
					{
						parser.require(2, "",
								"buddies");
						while (parser.nextTag() == 2) 
						{
							if (parser.name.equals("buddy")) 
							{
								try {
									parser
											.require(2, "", "buddy");
									// #### 好友ID ####
									final String uri = parser.getAttributeValue("", "uri");
									// #### 好友备注信息 ####

									final String localName = parser.getAttributeValue("", "local-name");
									// #### 关系 ####

									final String relationStatus = parser.getAttributeValue(
											"", "relation-status");
									// 联系到联系人集

									contactList.addElement(new Contact(
											uri, null,
											localName, Byte
													.parseByte(relationStatus),
											(byte) 0));
									// #### 好友对应的分组（ID） ####

									final String buddyListIds = parser.getAttributeValue("",
											"buddy-lists");
									boolean noGroup = false;
									byte[] groupIds;
									// 获取好友分组

									if (buddyListIds.trim().length() == 0) 
									{
										noGroup = true;
									} 
									else 
									{
										groupIds = matchCodes(buddyListIds, groupList);
										if (groupIds == null || groupIds.length <= 0) 
										{
											noGroup = true;
										} 
										else 
										{
											contactGroups.addElement(groupIds);
										}
									}
									// A buddy whose buddy-lists attribute is blank, or whose ids
									// match no known group, goes into a -2 group. That group is
									// added to groupList the first time it is needed and only once
									// per parse, using ChatUiConfig.statusLabels[5] as its name.
									if (noGroup) 
									{
										if (!strangerGroupAdded) 
										{
											strangerGroupAdded = true;
											groupList.addElement(new Contact((byte) -2,
													ChatUiConfig.statusLabels[5]));
										}
										byte[] tmp = new byte[1];
										tmp[0] = -2;
										contactGroups.addElement(tmp);
									}
									parser.nextTag();
									parser.require(3,
											"", "buddy");
								} 
								catch (NumberFormatException e) 
								{
									e.printStackTrace();
								}
								catch (IOException e) 
								{
									e.printStackTrace();
								}
								catch (PositionedException e) 
								{
									e.printStackTrace();
								}
							}
						}
						parser.require(3, "", "buddies");
					}
					else if (parser.name.equals("mobile-buddies")) 
					{
						parser.require(2, "",
								"mobile-buddies");
						while (parser.nextTag() == 2) 
						{
							if (parser.name.equals("mobile-buddy"))
							{
								try
								{
									parser.require(2,
											"", "mobile-buddy");
									// #### 号码 ####
									final String uri = parser.getAttributeValue("", "uri");
									// #### 好友备注信息 ####

									final String localName = parser.getAttributeValue("", "local-name");
									// #### 关系 ####

									final String relationStatus = parser.getAttributeValue("",
											"relation-status");
									// 联系到联系人集

									contactList.addElement(new Contact(
															uri,
															null,
													localName, Byte
															.parseByte(relationStatus),
													(byte) 1));

									// #### 手机好友对应的分组（ID） ####
									final String buddyListIds = parser.getAttributeValue("",
											"buddy-lists");
									boolean noGroup = false;
									byte[] groupIds;
									// 获取手机好友分组

									if (buddyListIds.trim().length() == 0) 
									{
										noGroup = true;
									} 
									else 
									{
										groupIds = matchCodes(buddyListIds, groupList);
										if (groupIds == null || groupIds.length <= 0) 
										{
											noGroup = true;
										} 
										else 
										{
											contactGroups.addElement(groupIds);
										}
									}
									if (noGroup)
									{
										if (!strangerGroupAdded) 
										{
											strangerGroupAdded = true;
											groupList.addElement(new Contact(
															(byte) -2,
															ChatUiConfig.statusLabels[5]));
										}
										byte[] tmp = new byte[1];
										tmp[0] = -2;
										contactGroups.addElement(tmp);
									}
									parser.nextTag();
									parser.require(3, "",
											"mobile-buddy");
								} 
								catch (NumberFormatException e)
								{
									e.printStackTrace();
								} 
								catch (IOException e)
								{
									e.printStackTrace();
								} 
								catch (PositionedException e) 
								{
									e.printStackTrace();
								}
							}
						}
						parser.require(3, "",
								"mobile-buddies");
					} 
					else if (parser.name.equals("chat-friends")) 
					{
						parser.require(2, "",
								"chat-friends");
						boolean chatGroupAdded = false;
						while (parser.nextTag() == 2) 
						{
							if (parser.name.equals("chat-friend")) 
							{
								parser.require(2, "",
										"chat-friend");
								// 添加聊聊组
								if (!chatGroupAdded) 
								{
									chatGroupAdded = true;
									groupList.addElement(new Contact((byte) -1,
													PrinofenMIDlet.instance.textResource
															.getText("COMPONENT_TEXT.UI_CHAT_BUDDY")));
								}
								// #### uri ####
								final String uri = parser.getAttributeValue("", "uri");
								// 联系到联系人集
								contactList.addElement(new Contact(uri, 
										null,
										null, (byte) 1,
										(byte) 2));

								byte[] tmp = new byte[1];
								tmp[0] = -1;
								contactGroups.addElement(tmp);

								parser.nextTag();
								parser.require(3,
										"", "chat-friend");
							}
						}
						parser.require(3, "", "chat-friends");
					} 
					else if (parser.name.equals("blacklist")) 
					{
						parser.require(2, "", "blacklist");
						while (parser.nextTag() == 2) 
						{
							if (parser.name.equals("blocked")) 
							{
								parser.require(2, "", "blocked");
								String localName = parser.getAttributeValue("", "local-name");
								final String uri = parser.getAttributeValue("", "uri");
								if (localName == null) 
								{
									localName = "";
								}
								// Hashtable rejects null values, so a missing local-name is stored
								// as "". Below, that "" means a nickname has to be requested.
								blackList.put(uri, localName);
								parser.nextTag();
								parser.require(3,
										"", "blocked");
							}
						}
						parser.require(3, "", "blacklist");
					}
				}
				parser.require(3, "", "contacts");
			}
		}
		parser.require(3, "", "results");
		groupList.copyInto(groups = new Contact[groupList.size()]);
		record.groups = groups;
		record.uris = new String[contactList.size()];
		record.contactsByUri = new Hashtable(contactList.size());
		for (int i = 0; i < contactList.size(); i++) 
		{
			final String uri = ((Contact) contactList.elementAt(i)).uri;
			record.uris[i] = uri;
			record.contactsByUri.put(uri, contactList.elementAt(i));
		}

		// Rows follow record.groups and columns follow record.uris. Column i is taken from the
		// i-th entry of contactGroups, so every contact parsed above must add exactly one
		// contactGroups entry in the same order as contactList, or the rows shift onto the wrong
		// contacts.
		record.membership = new boolean[record.groups.length][record.uris.length];
		for (int i = 0; i < contactGroups.size(); i++) 
		{
			final byte[] groupIds = (byte[]) contactGroups.elementAt(i);
			for (int j = 0; j < groupIds.length; j++) 
			{
				for (int k = 0; k < record.groups.length; k++) 
				{
					if (groupIds[j] == record.groups[k].groupId) 
					{
						record.membership[k][i] = true;
						break;
					}
				}
			}
		}
		//添加黑名单到好友列表
		Enumeration keys = blackList.keys();
		while (keys.hasMoreElements()) 
		{
			String blackListUri = (String) (keys.nextElement());
			if (blackList.get(blackListUri).equals("")) 
			{
				Log.log("!!!!_htBlackList.get(blackListUri) = " + blackListUri, this, (byte)4);
				sendGroupUpdate(blackListUri, "nickname", null);
			}
			if (record.contactsByUri.containsKey(blackListUri))
				 ((Contact)record.contactsByUri.get(blackListUri)).blocked=true;
		}
	}

	private void readSubscriptionResults(final ContactItem request,
			final String xml) throws Exception 
	{
		String statusCode = null;
		ContactDetail detail = null;
		final InputStreamReader reader = StringUtil.toReader(xml,
				HttpTask.defaultEncoding);
		XmlParser parser;
		(parser = new XmlParser()).setInput(reader);
		parser.start();
		while (!parser.name.equals("results")) 
		{
			parser.nextTag();
		}

		parser.require(2, "", "results");
		// #### 订阅记录 ####
		while (parser.nextTag() == 2) 
		{
			if (parser.name.equals("subscription"))
			{
				parser.require(2, "",
						"subscription");
				// #### 联系人列表 ####
				while (parser.nextTag() == 2) 
				{
					if (parser.name.equals("contacts"))
					{
						parser.require(2, "",
								"contacts");
						// #### 联系人 ####
						while (parser.nextTag() == 2) 
						{
							if (parser.name.equals("contact"))
							{
								// #### 状态码 ####
								statusCode = parser.getAttributeValue("",
										"status-code");
								// Only a non-empty status code other than "200" produces a
								// response. Each failing contact adds one ContactDetail of type
								// -3, which copies the request's source, destination, callId and
								// sequence, and wakes the waiters right away.
								if (statusCode != null && statusCode.trim().length() > 0) 
								{
									if (!statusCode.equals("200"))
									{
										try 
										{
											detail = new ContactDetail(request.source,
													request.destination, request.callId,
													-3,
													request.sequence);
											detail.uri = (parser
													.getAttributeValue("", "uri"));
									
											detail.statusCode = (Integer
													.parseInt(statusCode));
											responses.addElement(detail);
											notifyWaiters();
										}
										catch(NumberFormatException e)
										{
											e.printStackTrace();
										}
									} 
								}
								parser.nextTag();
								parser.require(3,
										"", "contact");
							}
						}
						parser.require(3, "", "contacts");
					}
				}
			}
		}
	}

	private void readPresenceEvent(final ItemGroup group, final String xml)
	{
		Log.log("订问状态的BN PresenceChanged返回", this, (byte) 4);
		final InputStreamReader reader = StringUtil.toReader(xml, HttpTask.defaultEncoding);
		String type = null;
		String deviceCaps = null;
		String uri = null;
		XmlParser parser;
		try
		{
			(parser = new XmlParser()).setInput(reader);
			parser.start();
			while (!parser.name.equals("event")) 
			{
				parser.nextTag();
			}
			parser.require(2, "", "event");
			// #### 订阅状态 ####

			while (parser.nextTag() == 2) 
			{
				if (parser.name.equals("presence"))
				{
					parser.require(2, "",
							"presence");
					uri = parser.getAttributeValue("", "uri");
					// Presence of the own uri updates only connectionState, which comes from
					// element [1] of the sms text result. Every other uri yields a fresh Contact
					// that is appended to group.items.
					if (uri.equals(selfUri)) 
					{
						while (parser.nextTag() == 2) 
						{
							if (parser.name.equals("basic")) 
							{
								deviceCaps = parser.getAttributeValue("",
										"device-caps");
								if (deviceCaps != null)
									deviceCaps.indexOf("temp-group");
								parser.nextTag();
								parser.require(
										3, "",
										"basic");
							} 
							else if (parser.name.equals("personal"))
							{

								parser.nextTag();
								parser.require(3, "",
										"personal");
							}
							else if (parser.name.equals("extended")) 
							{
								parser.require(2, "",
										"extended");
								// The sms branch reads the element text with nextText instead of
								// walking to the closing extended tag, as the other branches do.
								type = parser.getAttributeValue("", "type");
								if (type.equals("sms")) 
								{
									connectionState = ((Byte) (buildSmsLeftText(parser.nextText()))[1])
											.byteValue();
								} 
								else if ((parser.getAttributeValue("", "type")).equals("location")) 
								{
									parser.nextTag();
									parser.require(2, "",
											"location");
									parser.nextTag();
									parser.require(3, "",
											"location");
									parser.nextTag();
									parser.require(3, "",
											"extended");
								} else if ((parser.getAttributeValue("", "type")).equals("mobile-device-status")) 
								{
									parser.nextTag();
									parser.require(2, "",
											"mobile-device-status");
									parser.nextTag();
									parser.require(3, "",
											"mobile-device-status");
									parser.nextTag();
									parser.require(3, "",
											"extended");
								} else
								{
									parser.nextTag();
									parser.require(3, "",
											"extended");
								}
							}
						}
						parser.require(3, "", "presence");
					}
					else
					{ //由自己好友产生的变化
						Contact contact = new Contact();
						contact.uri = parser.getAttributeValue("", "uri");
						Log.log("BN返回 tempContactor.uri:"
								+ contact.uri, this, (byte) 4);

						while (parser.nextTag() == 2) 
						{
							if (parser.name.equals("basic")) 
							{
								parser.require(2,"", "basic");
								if(parser.getAttributeValue("", "value") != null)
								{
									try
									{
										contact.state = Integer.parseInt(parser.getAttributeValue("", "value"));
									}
									catch (NumberFormatException e)
									{
										e.printStackTrace();
									}
								}
								contact.deviceId = parser.getAttributeValue("", "device-id");
								
								deviceCaps = parser.getAttributeValue("", "device-caps");
								// Temp-group support is a substring test on device-caps. A missing
								// attribute means false.
								if (deviceCaps != null)
									contact.tempGroupCapable = deviceCaps.indexOf("temp-group") != -1;
								else
									contact.tempGroupCapable = false;
									
								parser.getAttributeValue("", "desc");
								parser.nextTag();
								parser.require(3,"", "basic");
							}
							else if(parser.name.equals("personal")) 
							{
								parser.require(2, "", "personal");
								contact.nickname = parser.getAttributeValue("", "nickname");
								contact.impresa = parser.getAttributeValue("", "impresa");
								parser.nextTag();
								parser.require(3, "","personal");
							}
							else if(parser.name.equals("extended")) 
							{
								
								parser.require(2, "","extended");
								type = parser.getAttributeValue("", "type");
								if (type.equals("sms")) 
								{
									contact.smsInfo = parser.nextText();
								}
								else if(((parser.getAttributeValue("", "type"))).equals("location")) 
								{
									parser.nextTag();
									parser.require(2, "","location");
									parser.nextTag();
									parser.require(3, "","location");
									parser.nextTag();
									parser.require(3, "","extended");
								}
								else if(((parser.getAttributeValue("", "type"))).equals("mobile-device-status"))
								{
									parser.nextTag();
									parser.require(2, "","mobile-device-status");
									contact.hasMobileDeviceStatus=true;
									parser.nextTag();
									parser.require(3, "","mobile-device-status");
									parser.nextTag();
									parser.require(3, "","extended");
								}
								else
								{
									parser.nextTag();
									parser.require(3, "","extended");
								}
							}
						}
						parser.require(3, "", "presence");
						// Only the fields present in the event are set. The rest keep the defaults
						// of a new Contact.
						group.items.addElement(contact);
					}
				}
			}
		}
		catch (IOException e)
		{
			return;
		} 
		catch (PositionedException e) 
		{
			return;
		}
	}

	private void readPermissionDefaults(final String xml) throws Exception 
	{
		String values = null;
		String[] permissions = null;
		String[] entries = null;
		final InputStreamReader reader = StringUtil
				.toReader(xml, HttpTask.defaultEncoding);
		XmlParser parser;
		(parser = new XmlParser()).setInput(reader);
		parser.start();
		while (!parser.name.equals("results"))
		{
			parser.nextTag();
		}
		parser.require(2, "", "results");
		// Each call starts again from the built-in defaults, so keys that are missing from the
		// reply fall back to these values rather than to the previous reply.
		permissions = new String[] 
		{
		"0", "1", "1", "2", "2" };
		while (parser.nextTag() == 2) 
		{
			if (parser.name.equals("permissions"))
			{
				parser.require(2, "",
						"permissions");
				values = parser.getAttributeValue("", "values");
				entries = StringUtil.split(
						values, ";");
				
				for (byte i = 0; i < entries.length; i++)
				{
					final String[] pair = StringUtil.split(
							entries[i], "=");
					// Index mapping: phone 0, birthday 1, contact 2, buddy 3, ivr 4. Other keys
					// are ignored.
					if ((pair[0]).equals("phone")) 
					{
						permissions[0] = pair[1];
					} 
					else if ((pair[0]).equals("birthday")) 
					{
						permissions[1] = pair[1];
					}
					else if ((pair[0]).equals("contact")) 
					{
						permissions[2] = pair[1];
					}
					else if ((pair[0]).equals("buddy")) 
					{
						permissions[3] = pair[1];
					}
					else if ((pair[0]).equals("ivr")) 
					{
						permissions[4] = pair[1];
					}
				}
			parser.nextTag();
			parser.require(3, "", "permissions");
			}
		}
		// Assigned only after every entry is read. If parsing throws partway through, the previous
		// defaults stay. For example, "contact=0;ivr=1" gives {"0","1","0","2","1"}.
		defaultPermissions = permissions;
		parser.require(3, "", "results");
	}

	private byte getIvrPermission(final String uri) 
	{
		if (ContactTree.getInstance().contactMap.containsKey(uri)) 
		{
			final Contact contact = (Contact) ContactTree.getInstance()
					.contactMap.get(uri);
			// -1 means no per-contact value, so the default at index 4 is used, and it is also
			// used for uris not in the tree.
			if (contact.ivrPermission != -1) 
			{
				return contact.ivrPermission;
			}

			return Byte.parseByte(defaultPermissions[4]);
		}
		return Byte.parseByte(defaultPermissions[4]);
	}

	public final byte getContactPermission(final String uri) 
	{
		// With no contact tree yet, the answer is always 1.
		if (ContactTree.getInstance() == null)
			return 1;

		if (ContactTree.getInstance().contactMap.containsKey(uri)) 
		{
			final Contact contact = (Contact) ContactTree.getInstance()
					.contactMap.get(uri);
			// -1 means no per-contact value. The fallback is the default at index 2.
			if (contact.contactPermission != -1) 
			{
				return contact.contactPermission;
			}

			return Byte.parseByte(defaultPermissions[2]);
		}
		return Byte.parseByte(defaultPermissions[2]);
	}

	public static boolean isPlainContact(final String uri) 
	{
		// A uri that begins with "sip:TG" is never plain. An unknown uri is plain, and a known one
		// is plain only when userType is 2.
		if (uri.startsWith("sip:TG"))
		{
			return false;
		}
		else
		{
			Contact contact = (Contact) ContactTree.getInstance()
			.contactMap.get(uri);
			if(contact == null)
				return true;
			else 
			{
				if (contact.userType != 2)
					return false;
			}
		}
		return true;
	}

	private static void readContactPermissions(final String xml)
			throws Exception {
		String values = null;
		String uri = null;
		String[] entries = null;
		Contact contact = null;
		final InputStreamReader reader = StringUtil.toReader(xml,
				HttpTask.defaultEncoding);
		XmlParser parser;
		(parser = new XmlParser()).setInput(reader);
		parser.start();
		while (!parser.name.equals("permissions")) 
		{
			parser.nextTag();
		}
		parser.require(2, "", "permissions");
		while (parser.nextTag() == 2) 
		{
			if (parser.name.equals("permission"))
			{
				parser.require(2, "",
						"permission");
				values = parser.getAttributeValue("", "values");
				uri = parser.getAttributeValue("", "uri");
				contact = null;
				// Permissions for uris not in the contact tree are parsed but dropped. Only the
				// ivr and contact keys are stored.
				if (ContactTree.getInstance().contactMap != null
						&& ContactTree.getInstance().contactMap
								.containsKey(uri)) 
				{
					contact = (Contact) ContactTree
							.getInstance().contactMap.get(uri);
				}
				entries = StringUtil.split(
						values, ";");
				for (short i = 0; i < entries.length; i++) 
				{
					final String[] pair = StringUtil.split(
							entries[i], "=");
					if ((pair[0]).equals("ivr")) 
					{
						if ((pair[1]) != null && contact != null) 
						{
							contact.ivrPermission = Byte
									.parseByte(pair[1]);
						}
					} 
					else if ((pair[0]).equals("contact")) 
					{
						if ((pair[1]) != null && contact != null) 
						{
							contact.contactPermission = Byte
									.parseByte(pair[1]);
						}
					}
				}
				parser.nextTag();
				parser.require(3, "", "permission");
			}
		}
	}

}
