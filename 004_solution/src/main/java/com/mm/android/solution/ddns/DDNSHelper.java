/*
 * Manages accounts and looks up devices over SOAP 1.1 web endpoints. Each public call builds a
 * SoapObject request and wraps it in an envelope. It then posts the envelope with a 5-second
 * timeout to a URL that getDeviceURL or getUserURL picks from a type code, and reads the reply's
 * properties. Device lookups turn a JSON reply into a DDNSDevice through jsonToDDNSDevice, which
 * also sets p2pType and completes domain names with the service suffix. Exceptions become -1 for
 * the int-returning calls and null for the lookups; the only state kept is the single shared
 * instance.
 */
package com.mm.android.solution.ddns;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DDNSHelper {

	/**
	 * Values compared with DHProxyClient results in TransformManager.connectByDH.
	 */
	public static final int DH_DEVICEOFFLINE = 0;
	public static final int DH_DEVICEONLINE = 1;
	public static final int DH_CONNECTSTATE_CREATE = 0;
	public static final int DH_CONNECTSTATE_SUCCESS = 1;
	public static final int DH_CONNECTSTATE_FAILED = 2;

	public static final int DH_PROXYCLIENT_FAILED = 0;
	public static final int DH_PROXYCLIENT_OPERATEFAILED = 1;
	public static final int DH_PROXYCLIENT_OFFLINE = 2;
	public static final int DH_PROXYCLIENT_ONLINE = 3;

	/**
	 * getCountrys returns this array itself, so callers see the names in this order.
	 */
	private static final String[] COUNTRYS = {
		"China",
		"US",
		"Spain",
		"UK",
		"Russia",
		"Canada",
		"Afghanistan",
		"Bangladesh",
		"Bhutan",
		"Burma",
		"Cambodia",
		"India",
		"Indonesia",
		"Japan",
		"Laos",
		"Malaysia",
		"Maldives",
		"Mongolia",
		"Nepal",
		"NorthKorea",
		"Pakistan",
		"Philippines",
		"Singapore",
		"SouthKorea",
		"SriLanka",
		"Thailand",
		"Turkey",
		"Vietnam",
		"Brunei",
		"Palestine",
		"Sikkim",
		"Albania",
		"Austria",
		"Belgium",
		"Bulgaria",
		"Croatia",
		"Cyprus",
		"Denmark",
		"Finland",
		"France",
		"Germany",
		"Greece",
		"Hungary",
		"Iceland",
		"Ireland",
		"Italy",
		"Liechtenstein",
		"Luxembourg",
		"Macedonia",
		"Malta",
		"Monaco",
		"Netherlands",
		"Norway",
		"Poland",
		"Portugal",
		"Romania",
		"SanMarino",
		"Slovenia",
		"Sweden",
		"Switzerland",
		"Yugoslavia",
		"Australien",
		"Fidschi",
		"Kiribati",
		"Nauru",
		"Neuseeland",
		"PapuaNeuguinea",
		"Salomonen",
		"Tonga",
		"Vanuatu",
		"Westsamoa",
		"Anguilla",
		"Argentina",
		"TheBahamas",
		"Barbados",
		"Belize",
		"Bermuda",
		"Bolivia",
		"Brazil",
		"BritishVirginIslands",
		"Chile",
		"Colombia",
		"CostaRica",
		"Cuba",
		"DominicanRepublic",
		"Ecuador",
		"ElSalvador",
		"GreenlandNuuk",
		"Grenada",
		"Guadeloupe",
		"Guatemala",
		"Guyana",
		"Haiti",
		"Honduras",
		"Jamaica",
		"Martinique",
		"Mexico",
		"Montserrat",
		"Nicaragua",
		"Panama",
		"Paraguay",
		"Peru",
		"PuertoRico",
		"StLucia",
		"StVincentandtheGrenadines",
		"Suriname",
		"TrinidadandTobago",
		"Uruguay",
		"Venezuela",
		"VirginIslands",
		"Algeria",
		"Angola",
		"Benin",
		"Botswana",
		"Burundi",
		"Cameroon",
		"CentralAfricanRepublic",
		"Chad",
		"CongoRep",
		"Djibouti",
		"Egypt",
		"EquatorialGuinea",
		"Eritrea",
		"Ethiopia",
		"Gabon",
		"TheGambia",
		"Ghana",
		"Guinea",
		"GuineaBissau",
		"Kenya",
		"Lesotho",
		"Liberia",
		"Libya",
		"Madagasca",
		"Malawi",
		"Mali",
		"Mauritius",
		"Mauritania",
		"Morocco",
		"Mozambique",
		"Namibia",
		"Niger",
		"Nigeria",
		"Reunion",
		"RepublicoftheCongo",
		"Rwanda",
		"SaoTomeandPrincipe",
		"Senegal",
		"Seychelles",
		"SierraLeone",
		"Somalia",
		"SouthAfrica",
		"Sudan",
		"Swaziland",
		"Tanzania",
		"Togo",
		"Tunisia",
		"Uganda",
		"WesternSahara",
		"Zambia",
		"Zimbabwe"
	};

	/**
	 * Service type codes. They select the host in getDeviceURL and getUserURL, the suffix handling
	 * in getDDNSDeviceList and jsonToDDNSDevice, and the branch taken in
	 * TransformManager.transform. Code 3 is private and has no host here.
	 */
	public static final int DEVICE_P2P_OVERSEAS = 0;
	public static final int DEVICE_QUICK = 1;
	public static final int DEVICE_DAHUA = 2;
	private static final int DEVICE_P2P_IP = 3;
	public static final int DEVICE_P2P = 4;

	/**
	 * Suffixes that mark which DDNS service a full device name belongs to; getDeviceByDomainName
	 * strips them, and device lists and JSON conversion append them.
	 */
	public static final String DAHUASTR = ".dnsone.example";
	public static final String QUICKSTR = ".dnstwo.example";

	private static final String P2PURL = "www.peerlink.example";
	private static final String P2PURL_OVERSEAS = "www.peerglobal.example";
	private static final String DAHUAURL = "www.dnsone.example";
	private static final String QUICKURL = "www.dnstwo.example";

	private static final String NAMESPACE = "http://webservice.vendor.example/";
	private static final String SUPERUSER = "admin@vendor.example";
	private static final int TIME_OUT = 5000;
	private static DDNSHelper mInstance;

	/**
	 * Creates the shared instance on first use; the class keeps no other state, so every call goes
	 * through this one object.
	 */
	public static DDNSHelper getInstance() {
		if (mInstance == null) {
			mInstance = new DDNSHelper();
		}
		return mInstance;
	}

	protected DDNSHelper() {

	}

	public String[] getCountrys() {
		return COUNTRYS;
	}

	/**
	 * Registers ddnsUser, sent as its toString text, on the account endpoint for type, together
	 * with the fixed super-user name, language and flag. Returns the integer in the reply's return
	 * property, 0 when the reply has no body, and -1 on any exception, including a non-numeric
	 * return value.
	 */
	public int userRegister(DDNSUser ddnsUser, String language, int flag,
			int type) {
		int ret = 0;

		String methodName = "userRegister";
		String param1 = "gsonStr";
		String param2 = "superName";
		String param3 = "language";
		String param4 = "flag";

		SoapObject request = new SoapObject(NAMESPACE, methodName);

		request.addProperty(param1, ddnsUser.toString());

		request.addProperty(param2, SUPERUSER);
		request.addProperty(param3, language);
		request.addProperty(param4, flag);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = request;

		String url = getUserURL(type);
		HttpTransportSE transport = new HttpTransportSE(url, TIME_OUT);

		try {
			transport.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;

			if (response != null) {
				String returnValue = response.getPropertyAsString("return");
				ret = Integer.parseInt(returnValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

	/**
	 * Follows userRegister's request pattern, sending the old and new password. It uses the same
	 * result rule: the parsed value, 0 with no body, -1 on an exception.
	 */
	public int updatePassword(String oldPassword, String name,
			String newPassword, int type) {
		int ret = 0;

		String methodName = "updatePassword";
		String param1 = "oldPassword";
		String param2 = "userName";
		String param3 = "newPassword";

		SoapObject request = new SoapObject(NAMESPACE, methodName);

		request.addProperty(param1, oldPassword);
		request.addProperty(param2, name);
		request.addProperty(param3, newPassword);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = request;

		String url = getUserURL(type);

		HttpTransportSE transport = new HttpTransportSE(url, TIME_OUT);

		try {
			transport.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;

			if (response != null) {
				String returnValue = response.getPropertyAsString("return");
				ret = Integer.parseInt(returnValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

	/**
	 * Same pattern again, sending the user name and language, with the same result rule.
	 */
	public int forgetPassword(String name, String language, int type) {
		int ret = 0;

		String methodName = "forgetPassword";
		String param1 = "userName";
		String param2 = "language";

		SoapObject request = new SoapObject(NAMESPACE, methodName);

		request.addProperty(param1, name);
		request.addProperty(param2, language);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = request;

		String url = getUserURL(type);

		HttpTransportSE transport = new HttpTransportSE(url, TIME_OUT);

		try {
			transport.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;

			if (response != null) {
				String returnValue = response.getPropertyAsString("return");
				ret = Integer.parseInt(returnValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}

		return ret;
	}

	/**
	 * Appends the account's devices to outDeviceList and returns 0. Otherwise it returns the
	 * service's errorCode of 1 or 2, or -1 for a null list, a missing reply, an unknown code or
	 * any exception. The list is not cleared first, and devices added before an exception in the
	 * loop stay in it.
	 */
	public int getDDNSDeviceList(String name,
			String password, List<DDNSDevice> outDeviceList, int type) {
		if (outDeviceList == null) {
			return -1;
		}

		int ret = 0;

		String methodName = "getDeviceList";
		String param1 = "email";
		String param2 = "password";

		SoapObject request = new SoapObject(NAMESPACE, methodName);

		request.addProperty(param1, name);
		request.addProperty(param2, password);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = request;

		String url = getDeviceURL(type);
		HttpTransportSE transport = new HttpTransportSE(url, TIME_OUT);

		try {
			transport.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;

			if (response != null) {
				// The first property of the reply holds errorCode; device entries follow from
				// index 1, which is why the loop starts at 1.
				SoapObject obj = (SoapObject) response.getProperty(0);
				if (obj != null) {
					String strRet = obj.getPropertyAsString("errorCode");
					int errorCode = Integer.parseInt(strRet);
					switch (errorCode) {
					case 0: {
						ret = 0;
						int len = obj.getPropertyCount();
						for (int i = 1; i < len; i++) {
							SoapObject ddnsIems = (SoapObject) obj
									.getProperty(i);
							String deviceName = ddnsIems
									.getPropertyAsString("devname");
							String domainName = ddnsIems
									.getPropertyAsString("domainName");
							String strPort = ddnsIems.getPropertyAsString("port");
							int port = Integer.parseInt(strPort);
							String loginUserName = null;
							String loginUserPassword = null;
							// The safe getter tolerates entries that have no devSequence.
							String devSequence = ddnsIems
									.getPropertySafelyAsString("devSequence");

							DDNSDevice device = new DDNSDevice();
							device.url = domainName;

							// DDNS entries get the service suffix appended unless it is already
							// there; for example, type DEVICE_DAHUA turns cam1 into cam1 followed
							// by DAHUASTR. P2P entries instead pick up optional login credentials,
							// which stay null when absent.
							switch (type) {
							case DEVICE_QUICK:
								if (!domainName.endsWith(QUICKSTR)) {
									device.url = device.url
											+ QUICKSTR;
								}
								break;
							case DEVICE_DAHUA:
								if (!domainName.endsWith(DAHUASTR)) {
									device.url = device.url
											+ DAHUASTR;
								}
								break;
							case DEVICE_P2P:
							case DEVICE_P2P_OVERSEAS:
								if (ddnsIems.hasProperty("loginUserName")) {
									loginUserName = ddnsIems.getPropertyAsString("loginUserName");
								}
								if (ddnsIems.hasProperty("loginUserPassword")) {
									loginUserPassword = ddnsIems.getPropertyAsString("loginUserPassword");
								}
								break;
							default:
								break;
							}
							// A devname equal to the literal anyType{} is replaced by the
							// completed URL.
							if (deviceName.equals("anyType{}")) {
								deviceName = device.url;
							}
							device.devSequence = devSequence;
							device.devname = deviceName;
							device.port = port;
							device.loginUserName = loginUserName;
							device.loginUserPassword = loginUserPassword;
							outDeviceList.add(device);
						}
						break;
					}
					case 1:
						ret = 1;
						break;
					case 2:
						ret = 2;
						break;
					default:
						ret = -1;
						break;
					}
				}
			} else {
				ret = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

	/**
	 * Looks up one device by its full domain name. The name is lower-cased, and its suffix picks
	 * the server and is removed: cam1.dnsone.example becomes cam1, sent to the DEVICE_DAHUA
	 * server. A name with neither suffix is sent whole to the DEVICE_QUICK server. Returns null
	 * when the reply is missing or equals anyType{}, or when anything throws, including malformed
	 * or incomplete JSON.
	 */
	public DDNSDevice getDeviceByDomainName(String domainName) {
		DDNSDevice device = null;

		String methodName = "getDeviceByDomainName";
		String param1 = "domainName";
		String param2 = "userName";

		int type = DEVICE_QUICK;

		// Locale.US keeps lower-casing stable across device locales, and lower-casing makes the
		// suffix match case-insensitive; replace removes every occurrence of the suffix.
		domainName = domainName.toLowerCase(Locale.US);

		if (domainName.contains(DAHUASTR)) {
			domainName = domainName.replace(DAHUASTR, "");
			type = DEVICE_DAHUA;
		} else if (domainName.contains(QUICKSTR)) {
			domainName = domainName.replace(QUICKSTR, "");
			type = DEVICE_QUICK;
		}

		SoapObject request = new SoapObject(NAMESPACE, methodName);

		request.addProperty(param1, domainName);
		request.addProperty(param2, null);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = request;

		String url = getDeviceURL(type);

		try {
			HttpTransportSE transport = new HttpTransportSE(url, TIME_OUT);
			transport.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;

			if (response != null) {
				String returnValue = response.getPropertyAsString("return");
				if (returnValue.equals("anyType{}")) {
					device = null;
				} else {
					JSONObject json = new JSONObject(returnValue);
					device = jsonToDDNSDevice(json, type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return device;
	}

	/**
	 * Looks a P2P device up by sequence on both P2P servers, starting with the one named by
	 * deviceType. For example, DEVICE_P2P queries the P2P host, and only if that yields null does
	 * it query the overseas host. The server type that answered is passed on to jsonToDDNSDevice,
	 * which decides p2pType from it.
	 */
	public DDNSDevice getDeviceBySequence(int deviceType, String devSequence) {
		DDNSDevice device = null;

		String methodName = "getDeviceByDevSequence";
		String param1 = "devSequence";
		String param2 = "userName";
		SoapObject request = new SoapObject(NAMESPACE, methodName);

		request.addProperty(param1, devSequence);
		request.addProperty(param2, null);

		// One envelope serves both attempts; each call reads its own server's reply into bodyIn.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = request;

		String[] urls = new String[2];
		int[] serverTypes = new int[2];
		// Only the two P2P types fill the server list.
		switch (deviceType) {
		case DEVICE_P2P_OVERSEAS:
			urls[0] = getDeviceURL(DEVICE_P2P_OVERSEAS);
			serverTypes[0] = DEVICE_P2P_OVERSEAS;
			urls[1] = getDeviceURL(DEVICE_P2P);
			serverTypes[1] = DEVICE_P2P;
			break;
		case DEVICE_P2P:
			urls[0] = getDeviceURL(DEVICE_P2P);
			serverTypes[0] = DEVICE_P2P;
			urls[1] = getDeviceURL(DEVICE_P2P_OVERSEAS);
			serverTypes[1] = DEVICE_P2P_OVERSEAS;
			break;
		default:
			break;
		}

		for (int i = 0; i < urls.length; i++) {
			device = getDeviceBySequence(serverTypes[i], envelope, urls[i]);
			if (device != null) {
				break;
			}
		}
		return device;
	}

	/**
	 * Sends the prepared envelope to one URL. Any failure or empty reply yields null, so the
	 * caller moves on to the next server.
	 */
	private DDNSDevice getDeviceBySequence(int type,
			SoapSerializationEnvelope envelope, String url) {
		DDNSDevice device = null;

		try {
			HttpTransportSE transport = new HttpTransportSE(url, TIME_OUT);
			transport.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;

			if (response != null) {
				String returnValue = response.getPropertyAsString("return");
				if (returnValue.equals("anyType{}")) {
					device = null;
				} else {
					JSONObject json = new JSONObject(returnValue);
					device = jsonToDDNSDevice(json, type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return device;

	}

	/**
	 * getString and getLong throw JSONException when devname, ipAddress, domainName or validdays
	 * is missing; the callers catch it and return null. The optInt ports default to 0. p2ptype is
	 * compared ignoring case: VVP2P gives 0, DHP2P gives 1 from the overseas server and 2 from the
	 * P2P server, and anything else keeps the default of 1.
	 */
	private DDNSDevice jsonToDDNSDevice(JSONObject json, int type)
			throws JSONException {
		DDNSDevice device = new DDNSDevice();

		device.devname = json.getString("devname");
		device.httpport = json.optInt("httpport");
		device.ip = json.getString("ipAddress");
		device.port = json.optInt("port");
		device.rtspport = json.optInt("rtspport");
		device.url = json.getString("domainName");
		device.validdays = json.getLong("validdays");

		device.devSequence = json.optString("devSequence");
		String p2pType = json.optString("p2ptype");
		if ("VVP2P".compareToIgnoreCase(p2pType) == 0) {
			device.p2pType = 0;
		} else if ("DHP2P".compareToIgnoreCase(p2pType) == 0) {
			if (type == DDNSHelper.DEVICE_P2P_OVERSEAS) {
				device.p2pType = 1;
			} else if (type == DDNSHelper.DEVICE_P2P) {
				device.p2pType = 2;
			}
		}

		// Like getDDNSDeviceList, this completes DEVICE_QUICK and DEVICE_DAHUA names with their
		// suffix; P2P names are left as received.
		switch (type) {
		case DEVICE_QUICK:
			if (!device.url.endsWith(QUICKSTR)) {
				device.url = device.url
						+ QUICKSTR;
			}
			break;
		case DEVICE_DAHUA:
			if (!device.url.endsWith(DAHUASTR)) {
				device.url = device.url
						+ DAHUASTR;
			}
			break;
		case DEVICE_P2P_OVERSEAS:
		default:
			break;
		}
		return device;
	}

	/**
	 * Builds the device-lookup endpoint by putting the host for type into the template.
	 */
	private String getDeviceURL(int type) {
		String url = "https://%s/webservice/GetDeviceInterface?wsdl";
		switch (type) {
		case DEVICE_P2P_OVERSEAS:
			url = String.format(url, P2PURL_OVERSEAS);
			break;
		case DEVICE_QUICK:
			url = String.format(url, QUICKURL);
			break;
		case DEVICE_DAHUA:
			url = String.format(url, DAHUAURL);
			break;
		case DEVICE_P2P:
			url = String.format(url, P2PURL);
			break;
		default:
			break;
		}
		return url;
	}

	/**
	 * Builds the account endpoint used by the register and password calls; it makes the same host
	 * choice as getDeviceURL but uses a different path.
	 */
	private String getUserURL(int type) {
		String url = "https://%s/webservice/RegisterInterface?wsdl";
		switch (type) {
		case DEVICE_P2P_OVERSEAS:
			url = String.format(url, P2PURL_OVERSEAS);
			break;
		case DEVICE_QUICK:
			url = String.format(url, QUICKURL);
			break;
		case DEVICE_DAHUA:
			url = String.format(url, DAHUAURL);
			break;
		case DEVICE_P2P:
			url = String.format(url, P2PURL);
			break;
		default:
			break;
		}
		return url;
	}
}
