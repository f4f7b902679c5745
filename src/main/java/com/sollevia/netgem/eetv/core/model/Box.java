/*
 * Models one set-top box on the local network. It starts from an IP and a description URL.
 * updateWithDescriptionXML fills in its name, MAC address, model, software version and services
 * from the downloaded XML description. updateWithInfo stores the live API's info and pushes any
 * warning words to BlackListManager. Pairing credentials live alongside and are cleared together
 * by resetPairingSettings. The box moves through parcels in a fixed field order; the network name,
 * start date, current content and cloud-auth flag are not included and fall back to their defaults
 * after unparcelling.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.manager.BlackListManager;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.network.box.response.CurrentContentBoxResponse;
import com.sollevia.netgem.eetv.core.network.box.response.InfoBoxResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Represents the STB
 */
public class Box implements Parcelable, Serializable {

	public static final String ARGS_REMOTE_REQUEST = "ARGS_REMOTE_REQUEST";
	
	/**
	 * Each constant carries a lowercase command string that toString returns, so string
	 * concatenation yields that string rather than the constant name; for example ACTION_TEXT
	 * gives "teletext" and ACTION_GET_VOLUME gives "volume/get".
	 */
	public enum Actions {
		ACTION_ON_OFF("on_off"),
		ACTION_CHANNEL_UP("channel_up"),
		ACTION_CHANNEL_DOWN("channel_down"),
		ACTION_VOLUME_UP("volume_up"),
		ACTION_VOLUME_DOWN("volume_down"),
		ACTION_VOLUME("volume"),
		ACTION_PREV("prev"),
		ACTION_NEXT("next"),
		ACTION_REC("rec"),
		ACTION_PLAY_PAUSE("play_pause"),
		ACTION_UP("up"),
		ACTION_DOWN("down"),
		ACTION_LEFT("left"),
		ACTION_RIGHT("right"),
		ACTION_OK("ok"),
		ACTION_BACK("back"),
		ACTION_NAROBASE("narobase"),
		ACTION_FAVORITE("favorite"),
		ACTION_MENU("menu"),
		ACTION_DELETE("delete"),
		ACTION_MUTE("mute"),
		ACTION_FULLSCREEN("fullscreen"),
		ACTION_GUIDE("guide"),
		ACTION_INFO("info"),
		ACTION_TEXT("teletext"),
		ACTION_RED("red"),
		ACTION_GREEN("green"),
		ACTION_YELLOW("yellow"),
		ACTION_BLUE("blue"),
		ACTION_0("0"),
		ACTION_1("1"),
		ACTION_2("2"),
		ACTION_3("3"),
		ACTION_4("4"),
		ACTION_5("5"),
		ACTION_6("6"),
		ACTION_7("7"),
		ACTION_8("8"),
		ACTION_9("9"),
		ACTION_KEYBOARD ("keyboard"),
		ACTION_GET_VOLUME("volume/get");

		private final String action;

		Actions(String action) {
			this.action = action;
		}

		@Override
		public String toString() {
			return this.action;
		}
	}

	public static final int TIME_OUT = 20;

	/**
	 * Set only from the modelNumber text of the description XML, and stays null when no known
	 * number matches.
	 */
	public enum BoxModel implements Serializable {
		BOX_5200,
		BOX_7700,
		BOX_8200
	}

    /**
     * Rebuilds a Box through the Parcel constructor, which must read fields in the exact order
     * writeToParcel writes them.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Box createFromParcel(Parcel in) {
            return new Box(in);
        }

        @Override
        public Box[] newArray(int size) {
            return new Box[size];
        }
    };

    public static final String DEVICE_TYPE = "urn:netgem:device:Netbox:1";

    /**
     * Empty-string defaults keep toString and the getters from returning null before the
     * description XML has been read.
     */
    private String mMacAddress = "";
    private String mFriendlyName = "";
    private String mBaseUrl = "";

    private String mDescriptionUrl = "";
    private String mSoftwareVersion = "";
    private BoxModel mModel;
    private String mNetworkName = "";

    /**
     * Not parcelled, so an unparcelled box reports the time it was rebuilt rather than the
     * original value.
     */
    private Date mStartDate = new Date();
    /**
     * Never null by default, which writeToParcel needs because it calls getName() on it.
     */
    private ConnectionType mConnectionType = ConnectionType.DISCOVERED;
    private boolean mPaired = false;
    private long mConnectionDate = 0;

    /**
     * These pairing credentials, along with the challenge, key, token and hosts below, are all
     * cleared by resetPairingSettings and all travel through parcels.
     */
    private String mSecret;
    private String mSubscriberId;

    //Authenticate
    private String mAuthenticateChallenge;
    private String mDeviceKey;
    private String mToken;
    private Hosts mHosts;

    private InfoBoxResponse mInfo;
    private List<BoxService> boxServices;
    private CurrentContentBoxResponse.Content mCurrentContent;

    /**
     * Reached only through the private accessors, but it is still written to and read from
     * parcels.
     */
    private List<String> listChannelToSendToTv;

    /**
     * Not parcelled, so it reads false again after a parcel round trip.
     */
    private boolean cloudApiAuthenticationSuccessful = false;

    public Box(String ip, String url) {
        mBaseUrl = String.format(Locale.getDefault(), "http://%s", ip);
        mDescriptionUrl = url;
    }

    public Box(Parcel in) {
        mMacAddress = in.readString();
        mFriendlyName = in.readString();
        mBaseUrl = in.readString();
        mDescriptionUrl = in.readString();
        mSoftwareVersion = in.readString();
        mModel = (BoxModel) in.readSerializable();
        // Both list fields are read back as serialized ArrayLists, mirroring the casts in
        // writeToParcel.
        listChannelToSendToTv = (ArrayList<String>) in.readSerializable();
        boxServices = (ArrayList<BoxService>) in.readSerializable();
        // The string written by getName() must match a ConnectionType constant name, or valueOf
        // throws IllegalArgumentException.
        mConnectionType = ConnectionType.valueOf(in.readString());
        mHosts = in.readParcelable(Hosts.class.getClassLoader());
        mSubscriberId = in.readString();
        mSecret = in.readString();
        mDeviceKey = in.readString();
        mAuthenticateChallenge = in.readString();
        mToken = in.readString();
        this.mPaired = in.readByte() != 0;
        mConnectionDate = in.readLong();
        mInfo = in.readParcelable(InfoBoxResponse.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "[" + this.getClass().getSimpleName() + " " + getFriendlyName() + " " + getBaseUrl() + " " + getSoftwareVersion() + "]";
    }

    @Override
    public boolean equals(Object o) {
        Box b = (Box)o;
        // Two boxes count as equal when their info's OOH config carries the same application id. o
        // has to be a Box, and both boxes need info loaded by updateWithInfo or from a parcel,
        // since the chain is dereferenced directly.
        return getInfo().getOohConfig().getApplicationId().equals(b.getInfo().getOohConfig().getApplicationId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMacAddress);
        dest.writeString(mFriendlyName);
        dest.writeString(mBaseUrl);
        dest.writeString(mDescriptionUrl);
        dest.writeString(mSoftwareVersion);
        dest.writeSerializable(mModel);
        // Both lists must be ArrayList instances or null when parcelled, otherwise these casts
        // throw ClassCastException.
        dest.writeSerializable((ArrayList<String>) listChannelToSendToTv);
        dest.writeSerializable((ArrayList<BoxService>) boxServices);
        dest.writeString(mConnectionType.getName());
        dest.writeParcelable(mHosts, flags);
        dest.writeString(mSubscriberId);
        dest.writeString(mSecret);
        dest.writeString(mDeviceKey);
        dest.writeString(mAuthenticateChallenge);
        dest.writeString(mToken);
        dest.writeByte((byte) (this.mPaired ? 1 : 0));
        dest.writeLong(mConnectionDate);
        dest.writeParcelable(mInfo, flags);
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public String getDeviceKey() {
        return mDeviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.mDeviceKey = deviceKey;
    }

    public String getAuthenticateChallenge() {
        return mAuthenticateChallenge;
    }

    public void setAuthenticateChallenge(String authenticateChallenge) {
        this.mAuthenticateChallenge = authenticateChallenge;
    }

    public InfoBoxResponse getInfo() {
        return mInfo;
    }

    public void setInfo(InfoBoxResponse info) {
        this.mInfo = info;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public void setMacAddress(String macAddress) {
        this.mMacAddress = macAddress;
    }

    public Hosts getHosts() {
        return mHosts;
    }

    public void setHosts(Hosts hosts) {
        this.mHosts = hosts;
    }

    public String getSecret() {
        return mSecret;
    }

    public void setSecret(String secret) {
        this.mSecret = secret;
    }

    public String getSubscriberId() {
        return mSubscriberId;
    }

    public void setSubscriberId(String subscriberId) {
        this.mSubscriberId = subscriberId;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.mFriendlyName = friendlyName;
    }

    public List<BoxService> getBoxServices() {
        return boxServices;
    }

    public void setBoxServices(List<BoxService> boxServices) {
        this.boxServices = boxServices;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.mBaseUrl = baseUrl;
    }

    public String getSoftwareVersion() {
        return mSoftwareVersion;
    }

    private void setSoftwareVersion(String version) {
        this.mSoftwareVersion = version;
    }

    public BoxModel getModel() {
        return mModel;
    }

    private void setModel(BoxModel model) {
        this.mModel = model;
    }

    public String getDescriptionUrl() {
        return mDescriptionUrl;
    }

    private void setDescriptionUrl(String descriptionUrl) {
        this.mDescriptionUrl = descriptionUrl;
    }

    private List<String> getListChannelToSendToTv() {
        return listChannelToSendToTv;
    }

    public String getNetworkName() {
        return mNetworkName;
    }

    public void setNetworkName(String networkName) {
        mNetworkName = networkName;
    }

    private void setListChannelToSendToTv(List<String> listChannelToSendToTv) {
        this.listChannelToSendToTv = listChannelToSendToTv;
    }

    public ConnectionType getConnectionType() {
        return mConnectionType;
    }

    public void setConnectionType(ConnectionType connectionType) {
        this.mConnectionType = connectionType;
    }

    public CurrentContentBoxResponse.Content getCurrentContent() {
        return mCurrentContent;
    }

    public void setCurrentContent(CurrentContentBoxResponse.Content currentContent) {
        this.mCurrentContent = currentContent;
    }

    public Date getStartDate() {
        return mStartDate;
    }

    public void setStartDate(Date startDate) {
        this.mStartDate = startDate;
    }

    public long getConnectionDate() {
        return mConnectionDate;
    }

    public void setConnectionDate(long connectionDate) {
        this.mConnectionDate = connectionDate;
    }

    public boolean isPaired() {
        return mPaired;
    }

    public void setPaired(boolean mPaired) {
        this.mPaired = mPaired;
    }

    /**
     * Fetches the URL with a blocking GET that asks the server to close the connection, then
     * parses the body as DOM. It returns null if the request throws IOException or if parsing
     * fails, and the caller treats null as "nothing to update".
     */
    private static Document getXMLDocument(String url) {

        Document document = null;
        InputStream xmlStream = null;
        Response response = null;

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .header("Connection", "close")
                .get()
                .build();


        try {
            response = client.newCall(request).execute();
            xmlStream = response.body().byteStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (xmlStream == null)
            return null;


        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities from the downloaded description
            dbFactory.setExpandEntityReferences(false);
            try {
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // Feature not supported by this parser
            }
            // Parsing reads straight from the response stream, so the response must stay open
            // until parse returns.
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            document = dBuilder.parse(xmlStream);
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            // This point is reached only after execute returned a stream, so response is non-null
            // when it is closed here.
            response.close();
        }

        return document;
    }

    //Netgem web service

    public void updateWithInfo() throws NetgemException {

        // Info is fetched from the base URL; a null reply leaves any earlier info and blacklist
        // untouched.
        InfoBoxResponse infoBoxResponse = CoreManager.getInstance().getLiveApi().getBoxInfo(getBaseUrl());
        if (infoBoxResponse != null) {
            //Set blacklist from the warning words
            if (infoBoxResponse.getEpg() != null && !TextUtils.isEmpty(infoBoxResponse.getEpg().getWarningWords())) {
                // The blacklist is replaced only when the EPG section has non-empty warning words,
                // and this happens before the new info is stored.
                BlackListManager.INSTANCE.setBlackList(infoBoxResponse.getEpg().getWarningWords());
            }
            setInfo(infoBoxResponse);
        }
    }

    public void updateWithDescriptionXML(){
        // A failed download or parse returns early and leaves every field as it was.
        Document doc = getXMLDocument(getDescriptionUrl());
        if (doc == null)
            return;

        NodeList nodes;

        //FriendlyName
        nodes = doc.getElementsByTagName("friendlyName");
        if (nodes.getLength()> 0) {
            Element element = (Element) nodes.item(0);
            this.setFriendlyName(element.getTextContent());
        }

        //MacAddress
        nodes = doc.getElementsByTagName("macAddress");
        if (nodes.getLength()> 0) {
            Element element = (Element) nodes.item(0);
            this.setMacAddress(element.getTextContent());
        }

        //BoxModel
        nodes = doc.getElementsByTagName("modelNumber");
        if (nodes.getLength()> 0) {
            Element element = (Element) nodes.item(0);
            String model = element.getTextContent();
                // Matching is by substring, checked in this order, so "NB 7700 HD" selects
                // BOX_7700; text containing none of the numbers leaves the model as it was.
                if (model.contains("5200"))
                    this.setModel(BoxModel.BOX_5200);
                else if (model.contains("7700"))
                    this.setModel(BoxModel.BOX_7700);
                else if (model.contains("8200"))
                    this.setModel(BoxModel.BOX_8200);
          }

        //Software version
        nodes = doc.getElementsByTagName("modelDescription");
        if (nodes.getLength()> 0) {
            Element element = (Element) nodes.item(0);
            String content = element.getTextContent();
            // Captures the run of non-space characters after "Software version ", so "... Software
            // version 4.2.1 build" yields "4.2.1"; the loop keeps the last match when there are
            // several.
            Matcher m = Pattern.compile("Software version (\\S+)").matcher(content);
            while (m.find()) {
                this.setSoftwareVersion(m.group(1));
            }
        }

        //Services
        nodes = doc.getElementsByTagName("serviceList");
        // Non-element children are skipped; each element child must have all five tags below. The
        // new list replaces any earlier services.
        if (nodes.getLength()> 0) {
            ArrayList<BoxService> boxServices = new ArrayList<>();
            Element element = (Element) nodes.item(0);
            NodeList servicesNodes = element.getChildNodes();
            for (int i = 0; i < servicesNodes.getLength(); i++) {
                if (!(servicesNodes.item(i) instanceof Element))
                    continue;
                // Reusing element is harmless because servicesNodes was taken from the list
                // element before the loop started.
                element = (Element)servicesNodes.item(i);
                BoxService boxService = new BoxService();
                boxService.setEventSubURL(element.getElementsByTagName("eventSubURL").item(0).getTextContent());
                boxService.setControlURL(element.getElementsByTagName("controlURL").item(0).getTextContent());
                boxService.setSCPDURL(element.getElementsByTagName("SCPDURL").item(0).getTextContent());
                boxService.setServiceId(element.getElementsByTagName("serviceId").item(0).getTextContent());
                boxService.setServiceType(element.getElementsByTagName("serviceType").item(0).getTextContent());
                boxServices.add(boxService);
            }
            this.setBoxServices(boxServices);
        }

    }

    /**
     * Clears only the six credential fields; mPaired, the connection type, the connection date and
     * the info are left as they are.
     */
    public void resetPairingSettings() {
        this.setAuthenticateChallenge(null);
        this.setToken(null);
        this.setDeviceKey(null);
        this.setSecret(null);
        this.setHosts(null);
        this.setSubscriberId(null);
    }

    /**
     * Held only in memory and never written to a parcel.
     */
    public boolean isCloudApiAuthenticationSuccessful() {
        return cloudApiAuthenticationSuccessful;
    }

    public void setCloudApiAuthenticationSuccessful(boolean cloudApiAuthenticationSuccessful) {
        this.cloudApiAuthenticationSuccessful = cloudApiAuthenticationSuccessful;
    }

}
