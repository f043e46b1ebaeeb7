package unnamed;

import com.prinofen.ui.PrinofenMIDlet;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Parses XML response bodies, each method filling the holder object it is given.
 */
public final class ClientConfig implements Command, EventListener, Runnable
{
	public EventListener listener;
	public ProfileInfo personalInfo;
	public static Dispatcher contactCache;
	public long lastTime;
	public static String zeroTime = "00:00:00";
	public static String zeroDuration = "0.0:0:0";
	public static String maxDuration = "36500.00:00:00";
	public int state;
	/**
	 * A one-character string holding control character U+0014.
	 */
	public static String separator = new String(new char[] {'\u0014'});
	public static String serverUrl;
	public static String authToken;
	public static String authToken2;
	public byte connectionState;
	public static boolean localContactsSynced;
	private Vector pendingBuddies;

	/**
	 * Fills node with one Contact per contact entry in the results document. Entries may be full
	 * records or uri-only placeholders.
	 */
	private void parseContactInfo(final RecordBase request, final ItemListNode node, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, Charsets.ENCODING);
		final XmlParser xmlParser;
		(xmlParser = new XmlParser()).setInput(reader);
		xmlParser.start();
		// The scan skips any elements before "results". Each parser here starts the same way,
		// scanning forward to its own root name.
		while (!xmlParser.name.equals("results")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "results");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.name.equals("contacts")) {
				xmlParser.require(2, "", "contacts");
				while (xmlParser.nextTag() == 2) {
					if (xmlParser.name.equals("contact")) {
						// state is only ever added to here, so with counting on it keeps adding up
						// across calls and responses.
						if (request.counting) {
							state++;
						}
						xmlParser.require(2, "", "contact");
						final String attribute = xmlParser.getAttribute("", "uri");
						// Any status other than 200 gives a placeholder contact with only the uri,
						// marked unprovisioned and modified.
						if (xmlParser.getAttribute("", "status-code").equals("200")) {
							while (xmlParser.nextTag() == 2) {
								if (xmlParser.name.equals("personal")) {
									xmlParser.require(2, "", "personal");
									// provisioning "0" gives the same placeholder and reads no
									// detail attributes. A missing attribute takes the full-detail
									// branch.
									if (xmlParser.getAttribute("", "provisioning") != null
											&& xmlParser.getAttribute("", "provisioning").equals("0")) {
										final Contact contact;
										(contact = new Contact()).uri = attribute;
										contact.provisioned = false;
										contact.modified = true;
										node.items.addElement(contact);
									} else {
										try {
											final String value = xmlParser.getAttribute("", "version");
											final Contact value2 = (Contact) ContactManager.getInstance().contacts.get(attribute);
											final Contact contact2 = new Contact();
											// mark as changed when not cached or the cached version differs
											if (value2 == null || !value2.intro.equals(value)) {
												contact2.modified = true;
											}
											contact2.uri = attribute;
											contact2.mobileNo = xmlParser.getAttribute("", "mobile-no");
											contact2.nickname = xmlParser.getAttribute("", "nickname");
											contact2.name = xmlParser.getAttribute("", "name");
											contact2.remark = xmlParser.getAttribute("", "impresa");
											contact2.emails[0] = xmlParser.getAttribute("", "personal-email");
											contact2.emails[1] = xmlParser.getAttribute("", "work-email");
											contact2.emails[2] = xmlParser.getAttribute("", "other-email");
											final String a3;
											if ((a3 = xmlParser.getAttribute("", "primary-email")) != null
													&& a3.trim().length() > 0) {
												contact2.primaryEmail = Integer.parseInt(a3);
											}
											if (xmlParser.getAttribute("", "birthday-valid") != null
													&& xmlParser.getAttribute("", "birthday-valid").equals("1")) {
												contact2.birthDate = xmlParser.getAttribute("", "birth-date");
											}
											final String a5;
											if ((a5 = xmlParser.getAttribute("", "gender")) != null) {
												try {
													contact2.gender = Byte.parseByte(a5);
												} catch (NumberFormatException ex2) {
												}
											}
											final String a6;
											if ((a6 = xmlParser.getAttribute("", "ivr-enabled")) != null) {
												contact2.selected = a6.equals("1");
											}
											// intro holds the server version string, and line 64
											// compares against it on the next sync.
											contact2.intro = value;
											node.items.addElement(contact2);
										} catch (NumberFormatException ex) {
											ex.printStackTrace();
										}
									}
									// personal must be empty: the next tag has to be its closing
									// tag.
									xmlParser.nextTag();
									xmlParser.require(3, "", "personal");
								}
							}
						} else {
							final Contact contact3;
							(contact3 = new Contact()).uri = attribute;
							contact3.provisioned = false;
							contact3.modified = true;
							node.items.addElement(contact3);
							// Moves to the closing contact tag that line 113 requires, so a
							// non-200 contact must have no children.
							xmlParser.nextTag();
						}
						// In the parser calls, 2 marks an opening element and 3 its closing one,
						// matching every require pair in this class.
						xmlParser.require(3, "", "contact");
					}
				}
				xmlParser.require(3, "", "contacts");
			}
		}
		// Both counts are integers, so the threshold rounds down: with 200 contacts, 200 * 95 /
		// 100 = 190 and pausing needs state of 191 or more; with 10 contacts, 10 * 95 / 100 = 9
		// and all 10 must be counted. It also requires the local contacts to be synced.
		if (request.counting && state > ContactManager.getInstance().contactList.length * 95 / 100 && localContactsSynced) {
			PrinofenMIDlet.paused = true;
			Logger.log("getContactorInfoCount = " + state, this, (byte) 4);
		}
	}

	/**
	 * Collects local names from a contacts document into headerTable.params.
	 */
	private static void parseContactNames(final HeaderTable headerTable, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, Charsets.ENCODING);
		final XmlParser xmlParser;
		(xmlParser = new XmlParser()).setInput(reader);
		xmlParser.start();
		while (!xmlParser.name.equals("contacts")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "contacts");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.name.equals("contact")) {
				xmlParser.require(2, "", "contact");
				final String[] array;
				(array = new String[2])[0] = xmlParser.getAttribute("", "version");
				array[1] = xmlParser.getAttribute("", "local-name");
				// Only contacts with a non-empty local-name are stored, keyed by uri as [version,
				// local-name]. A repeated uri replaces the earlier pair.
				if (array[1] != null
						&& !array[1].equals("")) {
					headerTable.params.put(
							xmlParser.getAttribute("", "uri"),
							array);
				}
				// The next tag is taken as contact's end without a require check.
				xmlParser.nextTag();
			}
		}
	}

	/**
	 * Reads the contacts version and buddy-list entries into groupInfo. Each entry overwrites the
	 * same fields, so only the last one is kept.
	 */
	private static void parseBuddyListGroups(final GroupInfo groupInfo, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, Charsets.ENCODING);
		final XmlParser xmlParser;
		(xmlParser = new XmlParser()).setInput(reader);
		xmlParser.start();
		while (!xmlParser.name.equals("results")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "results");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.name.equals("contacts")) {
				xmlParser.require(2, "", "contacts");
				groupInfo.version = xmlParser.getAttribute("",
						"version");
				while (xmlParser.nextTag() == 2) {
					if (xmlParser.name.equals("buddy-lists")) {
						xmlParser.require(2, "", "buddy-lists");
						while (xmlParser.nextTag() == 2) {
							if (xmlParser.name.equals("buddy-list")) {
								try {
									// The name attribute goes to groupId and the numeric id
									// attribute to groupType.
									groupInfo.groupId = xmlParser.getAttribute("",
											"name");
									groupInfo.groupType = Byte
											.parseByte(xmlParser.getAttribute(
													"", "id"));
									xmlParser.nextTag();
									xmlParser.require(3, "", "buddy-list");
								} catch (IOException ex) {
									ex.printStackTrace();
								} catch (XmlParseException ex2) {
									ex2.printStackTrace();
								} catch (NumberFormatException ex3) {
									ex3.printStackTrace();
								}
							}
						}
						xmlParser.require(3, "", "buddy-lists");
					}
				}
				xmlParser.require(3, "", "contacts");
			}
		}
		xmlParser.require(3, "", "results");
	}

	/**
	 * Fills contactDetail from each buddy. The fields are overwritten per entry, so the last buddy
	 * wins.
	 */
	private static void parseBuddies(final ContactDetail contactDetail, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, Charsets.ENCODING);
		final XmlParser xmlParser;
		(xmlParser = new XmlParser()).setInput(reader);
		xmlParser.start();
		while (!xmlParser.name.equals("results")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "results");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.name.equals("contacts")) {
				xmlParser.require(2, "", "contacts");
				contactDetail.version = xmlParser.getAttribute("",
						"version");
				while (xmlParser.nextTag() == 2) {
					if (xmlParser.name.equals("buddies")) {
						xmlParser.require(2, "", "buddies");
						while (xmlParser.nextTag() == 2) {
							if (xmlParser.name.equals("buddy")) {
								try {
									xmlParser.require(2, "", "buddy");
									contactDetail.uri = xmlParser.getAttribute("", "uri");
									// result is parsed before buddy-lists. If it is not numeric,
									// uri is already set but buddyList keeps its previous value.
									contactDetail.relationStatus = Byte.parseByte(xmlParser.getAttribute("", "result"));
									final String a;
									if ((a = xmlParser
											.getAttribute("", "buddy-lists")) != null
											&& a.trim().length() > 0) {
										contactDetail.buddyList = Byte
												.parseByte(a);
									} else {
										// -100 marks a buddy whose buddy-lists attribute is
										// missing or blank.
										contactDetail.buddyList = -100;
									}
									xmlParser.nextTag();
									xmlParser.require(3, "", "buddy");
								} catch (NumberFormatException ex) {
									ex.printStackTrace();
								} catch (IOException ex2) {
									ex2.printStackTrace();
								} catch (XmlParseException ex3) {
									ex3.printStackTrace();
								}
							}
						}
						xmlParser.require(3, "", "buddies");
					}
				}
				xmlParser.require(3, "", "contacts");
			}
		}
		xmlParser.require(3, "", "results");
	}

	/**
	 * Unlike parseBuddies, a missing or blank buddy-lists or relation-status leaves the earlier
	 * value in place.
	 */
	private static void parseBuddyRelations(final ContactDetail contactDetail, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, Charsets.ENCODING);
		final XmlParser xmlParser;
		(xmlParser = new XmlParser()).setInput(reader);
		xmlParser.start();
		while (!xmlParser.name.equals("contacts")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "contacts");
		contactDetail.version = xmlParser
				.getAttribute("", "version");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.name.equals("buddies")) {
				xmlParser.require(2, "", "buddies");
				while (xmlParser.nextTag() == 2) {
					if (xmlParser.name.equals("buddy")) {
						try {
							xmlParser.require(2, "", "buddy");
							contactDetail.uri = xmlParser.getAttribute("", "uri");
							final String a;
							if ((a = xmlParser
									.getAttribute("", "buddy-lists")) != null
									&& a.trim().length() > 0) {
								contactDetail.buddyList = Byte
										.parseByte(a);
							}
							final String a2;
							if ((a2 = xmlParser.getAttribute("",
									"relation-status")) != null
									&& a2.trim().length() > 0) {
								contactDetail.relationStatus = Byte
										.parseByte(a2);
							}
							xmlParser.nextTag();
							xmlParser.require(3, "", "buddy");
						} catch (NumberFormatException ex) {
							ex.printStackTrace();
						} catch (IOException ex2) {
							ex2.printStackTrace();
						} catch (XmlParseException ex3) {
							ex3.printStackTrace();
						}
					}
				}
				xmlParser.require(3, "", "buddies");
			}
		}
		xmlParser.require(3, "", "contacts");
	}

	/**
	 * Both numeric attributes are required. A failure on buddy-lists leaves relationStatus
	 * unchanged.
	 */
	private static void parseMobileBuddies(final ContactDetail contactDetail, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, Charsets.ENCODING);
		final XmlParser xmlParser;
		(xmlParser = new XmlParser()).setInput(reader);
		xmlParser.start();
		while (!xmlParser.name.equals("contacts")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "contacts");
		contactDetail.version = xmlParser
				.getAttribute("", "version");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.name.equals("mobile-buddies")) {
				xmlParser.require(2, "", "mobile-buddies");
				while (xmlParser.nextTag() == 2) {
					if (xmlParser.name.equals("mobile-buddy")) {
						try {
							xmlParser.require(2, "", "mobile-buddy");
							contactDetail.mobileUri = xmlParser.getAttribute("", "uri");
							contactDetail.buddyList = Byte
									.parseByte(xmlParser.getAttribute("",
											"buddy-lists"));
							contactDetail.relationStatus = Byte.parseByte(xmlParser.getAttribute("", "relation-status"));
							xmlParser.nextTag();
							xmlParser.require(3, "", "mobile-buddy");
						} catch (NumberFormatException ex) {
							ex.printStackTrace();
						} catch (IOException ex2) {
							ex2.printStackTrace();
						} catch (XmlParseException ex3) {
							ex3.printStackTrace();
						}
					}
				}
				xmlParser.require(3, "", "mobile-buddies");
			}
		}
		xmlParser.require(3, "", "contacts");
	}

	private static void parseContactUris(final Record record, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, Charsets.ENCODING);
		final XmlParser xmlParser;
		(xmlParser = new XmlParser()).setInput(reader);
		xmlParser.start();
		while (!xmlParser.name.equals("contacts")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "contacts");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.name.equals("contact")) {
				xmlParser.require(2, "", "contact");
				xmlParser.getAttribute("", "uri");
				xmlParser.nextTag();
				xmlParser.require(3, "", "contact");
			}
		}
		xmlParser.require(3, "", "contacts");
	}

	/**
	 * Keeps the version and the uri of the last buddy entry.
	 */
	private static void parseBuddyUris(final ContactDetail contactDetail, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, Charsets.ENCODING);
		final XmlParser xmlParser;
		(xmlParser = new XmlParser()).setInput(reader);
		xmlParser.start();
		while (!xmlParser.name.equals("contacts")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "contacts");
		contactDetail.version = xmlParser.getAttribute("", "version");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.name.equals("buddies")) {
				xmlParser.require(2, "", "buddies");
				while (xmlParser.nextTag() == 2) {
					if (xmlParser.name.equals("buddy")) {
						xmlParser.require(2, "", "buddy");
						contactDetail.uri = xmlParser.getAttribute("", "uri");
						xmlParser.nextTag();
						xmlParser.require(3, "", "buddy");
					}
				}
				xmlParser.require(3, "", "buddies");
			}
		}
		xmlParser.require(3, "", "contacts");
	}

	/**
	 * Keeps the version and the uri of the last chat-friend.
	 */
	private static void parseChatFriends(final ContactDetail contactDetail, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, Charsets.ENCODING);
		final XmlParser xmlParser;
		(xmlParser = new XmlParser())
				.setInput(reader);
		xmlParser.start();
		while (!xmlParser.name.equals("contacts")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "contacts");
		contactDetail.version = xmlParser
				.getAttribute("", "version");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.name.equals("chat-friends")) {
				xmlParser.require(2, "", "chat-friends");
				while (xmlParser.nextTag() == 2) {
					if (xmlParser.name.equals("chat-friend")) {
						xmlParser.require(2, "", "chat-friend");
						contactDetail.uri = xmlParser.getAttribute("", "uri");
						xmlParser.nextTag();
						xmlParser.require(3, "", "chat-friend");
					}
				}
				xmlParser.require(3, "", "chat-friends");
			}
		}
		xmlParser.require(3, "", "contacts");
	}

	/**
	 * Keeps the version and the uri of the last mobile-buddy, in mobileUri rather than uri.
	 */
	private static void parseMobileBuddyUris(final ContactDetail contactDetail, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, Charsets.ENCODING);
		final XmlParser xmlParser;
		(xmlParser = new XmlParser()).setInput(reader);
		xmlParser.start();
		while (!xmlParser.name.equals("contacts")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "contacts");
		contactDetail.version = xmlParser.getAttribute("", "version");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.name.equals("mobile-buddies")) {
				xmlParser.require(2, "", "mobile-buddies");
				while (xmlParser.nextTag() == 2) {
					if (xmlParser.name.equals("mobile-buddy")) {
						xmlParser.require(2, "", "mobile-buddy");
						contactDetail.mobileUri = xmlParser.getAttribute("",
								"uri");
						xmlParser.nextTag();
						xmlParser.require(3, "", "mobile-buddy");
					}
				}
				xmlParser.require(3, "", "mobile-buddies");
			}
		}
		xmlParser.require(3, "", "contacts");
	}

	/**
	 * Buddies and mobile buddies write to the same two fields, so only the last entry of either
	 * kind is kept.
	 */
	private static void parseBuddyEntries(final ContactEntry contactEntry, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, Charsets.ENCODING);
		final XmlParser xmlParser;
		(xmlParser = new XmlParser()).setInput(reader);
		xmlParser.start();
		while (!xmlParser.name.equals("contacts")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "contacts");
		contactEntry.version = xmlParser
				.getAttribute("", "version");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.name.equals("buddies")) {
				xmlParser.require(2, "", "buddies");
				while (xmlParser.nextTag() == 2) {
					if (xmlParser.name.equals("buddy")) {
						xmlParser.require(2, "", "buddy");
						contactEntry.uri = xmlParser.getAttribute("", "uri");
						contactEntry.buddyLists = xmlParser.getAttribute("", "buddy-lists");
						xmlParser.nextTag();
						xmlParser.require(3, "", "buddy");
					}
				}
				xmlParser.require(3, "", "buddies");
				// Skips the mobile-buddies check for an element already handled as buddies.
				continue;
			}
			if (xmlParser.name.equals("mobile-buddies")) {
				xmlParser.require(2, "", "mobile-buddies");
				while (xmlParser.nextTag() == 2) {
					if (xmlParser.name.equals("mobile-buddy")) {
						xmlParser.require(2, "", "mobile-buddy");
						contactEntry.uri = xmlParser.getAttribute("", "uri");
						contactEntry.buddyLists = xmlParser.getAttribute("", "buddy-lists");
						xmlParser.nextTag();
						xmlParser.require(3, "", "mobile-buddy");
					}
				}
				xmlParser.require(3, "", "mobile-buddies");
			}
		}
		xmlParser.require(3, "", "contacts");
	}

	/**
	 * Appends each blocked uri to contactDetail.items and records the document version.
	 */
	private static void parseBlacklist(final ContactDetail contactDetail, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, Charsets.ENCODING);
		final XmlParser xmlParser;
		(xmlParser = new XmlParser()).setInput(reader);
		xmlParser.start();
		while (!xmlParser.name.equals("contacts")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "contacts");
		contactDetail.version = xmlParser.getAttribute("", "version");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.name.equals("blacklist")) {
				xmlParser.require(2, "", "blacklist");
				// The vector is created only once and never cleared, so repeated calls append to
				// the same list.
				if (contactDetail.items == null) {
					contactDetail.items = (new Vector(3));
				}
				while (xmlParser.nextTag() == 2) {
					if (xmlParser.name.equals("blocked")) {
						xmlParser.require(2, "", "blocked");
						contactDetail.items.addElement(xmlParser.getAttribute("", "uri"));
						xmlParser.nextTag();
						xmlParser.require(3, "", "blocked");
					}
				}
				xmlParser.require(3, "", "blacklist");
			}
		}
		xmlParser.require(3, "", "contacts");
	}

	/**
	 * Reads the status code from basic and the SMS text from extended. The closing presence tag is
	 * not checked.
	 */
	private void parsePresence(final ContactDetail contactDetail, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, Charsets.ENCODING);
		final XmlParser xmlParser;
		(xmlParser = new XmlParser()).setInput(reader);
		xmlParser.start();
		while (!xmlParser.name.equals("presence")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "presence");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.name.equals("basic")) {
				xmlParser.require(2, "", "basic");
				try {
					// A non-numeric value is printed and leaves index unchanged.
					contactDetail.index = Integer.parseInt(xmlParser.getAttribute("", "value"));
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
				}
				xmlParser.nextTag();
				xmlParser.require(3, "", "basic");
			} else if (xmlParser.name.equals("extended")) {
				xmlParser.require(2, "", "extended");
				if (xmlParser.getAttribute("", "type").equals("sms")) {
					// nextText reads the element's text and leaves the parser at its end, so no
					// separate nextTag or require follows. Only element 1 of the returned array is
					// kept.
					connectionState = (Byte) buildSmsLeftText(xmlParser.nextText())[1];
				} else {
					xmlParser.nextTag();
					xmlParser.require(3, "", "extended");
				}
			} else {
				// unknown element: fall back to the own status and skip its content
				contactDetail.index = personalInfo.age;
				xmlParser.nextText();
			}
		}
	}

	/**
	 * Keeps the services version and the id of the last service entry.
	 */
	private static void parseServices(final ContactDetail contactDetail, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, Charsets.ENCODING);
		final XmlParser xmlParser;
		(xmlParser = new XmlParser()).setInput(reader);
		xmlParser.start();
		while (!xmlParser.name.equals("services")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "services");
		contactDetail.version = xmlParser.getAttribute("", "version");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.name.equals("service")) {
				xmlParser.require(2, "", "service");
				contactDetail.uri = xmlParser.getAttribute("", "id");
				xmlParser.nextTag();
				xmlParser.require(3, "", "service");
			}
		}
		xmlParser.require(3, "", "services");
	}

	/**
	 * Appends one Contact per friend element. The closing friends tag is not checked.
	 */
	private static void parseFriends(final ItemVectorNode itemVectorNode, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, Charsets.ENCODING);
		final XmlParser xmlParser;
		(xmlParser = new XmlParser()).setInput(reader);
		xmlParser.start();
		while (!xmlParser.name.equals("friends")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "friends");
		while (xmlParser.nextTag() == 2) {
			if (xmlParser.name.equals("friend")) {
				try {
					xmlParser.require(2, "", "friend");
					final Contact value;
					(value = new Contact()).uri = xmlParser.getAttribute("", "uri");
					value.nickname = xmlParser.getAttribute("", "nickname");
					// gender is required to be numeric. Otherwise the friend is not added.
					value.gender = Byte.parseByte(xmlParser.getAttribute("", "gender"));
					value.ageText = xmlParser.getAttribute("", "age");
					value.remark = xmlParser.getAttribute("", "impresa");
					// Only an explicit "0" gives 400. A missing or other value gives 0.
					value.presenceCode = ("0".equals(xmlParser.getAttribute("", "smart-client-online"))) ? 400 : 0;
					itemVectorNode.items.addElement(value);
					xmlParser.nextTag();
					xmlParser.require(3, "", "friend");
				} catch (NumberFormatException ex2) {
					ex2.printStackTrace();
				} catch (IOException ex3) {
					ex3.printStackTrace();
				} catch (XmlParseException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads a single buddy element into a new Contact with version, uri and local name.
	 */
	private static void parseBuddy(final ItemListNode itemListNode, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, Charsets.ENCODING);
		final XmlParser xmlParser;
		(xmlParser = new XmlParser()).setInput(reader);
		xmlParser.start();
		while (!xmlParser.name.equals("buddy")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "buddy");
		final Contact value;
		(value = new Contact()).intro = xmlParser.getAttribute("", "version");
		value.uri = xmlParser.getAttribute("", "uri");
		value.localName = xmlParser.getAttribute("", "local-name");
		// hasLocalName is set whenever the attribute is present, even if it is empty.
		if (value.localName != null) {
			value.hasLocalName = true;
		}
		xmlParser.nextTag();
		xmlParser.require(3, "", "buddy");
		// Added only after the closing check passes, so a malformed buddy adds nothing.
		itemListNode.items.addElement(value);
	}

	private static void parseMobileBuddy(final ItemListNode itemListNode, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, Charsets.ENCODING);
		final XmlParser xmlParser;
		(xmlParser = new XmlParser()).setInput(reader);
		xmlParser.start();
		while (!xmlParser.name.equals("mobile-buddy")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "mobile-buddy");
		final Contact value;
		(value = new Contact()).intro = xmlParser.getAttribute("", "version");
		value.uri = xmlParser.getAttribute("", "uri");
		value.localName = xmlParser.getAttribute("", "local-name");
		if (value.localName != null) {
			value.hasLocalName = true;
		}
		// Unlike parseBuddy, the contact is added before the closing check, so it stays in the
		// list even if require then throws.
		itemListNode.items.addElement(value);
		xmlParser.nextTag();
		xmlParser.require(3, "", "mobile-buddy");
	}

	/**
	 * Reads one chat-friend element and keeps only its uri.
	 */
	private static void parseChatFriend(final ContactDetail contactDetail, final String s) throws Exception
	{
		final InputStreamReader reader = StringUtil.toReader(s, Charsets.ENCODING);
		final XmlParser xmlParser;
		(xmlParser = new XmlParser()).setInput(reader);
		xmlParser.start();
		while (!xmlParser.name.equals("chat-friend")) {
			xmlParser.nextTag();
		}
		xmlParser.require(2, "", "chat-friend");
		contactDetail.uri = xmlParser.getAttribute("", "uri");
		xmlParser.nextTag();
		xmlParser.require(3, "", "chat-friend");
	}
}
