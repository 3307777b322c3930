/*
 * Holds one user account as mutable fields: identity and login data, role and scope keys,
 * permission flags, contact details, speech settings and activity timestamps. toXML writes them
 * out as a flat <user> XML string. Each role is held when its key differs from
 * DomainObject.NO_KEY. The author, department and work-type lists start null and are created empty
 * by their getters, while the has- predicates read the fields directly and report false for a
 * missing or empty list. The phone, mobile, telephone userid, email and sound-file setters replace
 * null with DomainObject.EMPTY_STRING, so toXML and later length checks work on that constant
 * instead of null.
 */
package com.syrorix.myflare.common.domain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Inherits key, NO_KEY and EMPTY_STRING from DomainObject; key is the record key that toXML writes
 * twice.
 */
public class User extends DomainObject {

    static public final int MINIMUM_DEFERRED_SECONDS = 900;
    public static final int MAX_USERID_LENGTH = 50;
    /**
     * Pattern toXML uses for dateAdded and lastDictationDate: a four-digit year, the date
     * separated by slashes, and 24-hour time. It carries no zone, so the text is read in the JVM
     * default zone.
     */
    public static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
    /**
     * Same pattern with the zone offset appended (Z prints a form such as +0100). toXML uses it
     * for the ping, GPS and app-start timestamps so the instant can be recovered from the text.
     */
    public static final String DATE_FORMAT_TZ = DATE_FORMAT + " Z";
    /**
     * isRemoteUser matches this suffix at the end of userid, and convertToStandardUserid strips
     * exactly its five characters.
     */
    public static final String REMOTE_USER_ID_APPENDIX = "_rmTx";
    public static String encryptedAppendix;

    /**
     * Read here only by hasMyFlareRole, which treats null and empty alike.
     */
    public String role;
    /**
     * Each role or scope key holds DomainObject.NO_KEY until assigned. isAuthor, isTranscriber and
     * isAdmin test for exactly that value.
     */
    int authorKey = DomainObject.NO_KEY;
    int transcriberKey = DomainObject.NO_KEY;
    int adminKey = DomainObject.NO_KEY;
    int adminDeptKey = DomainObject.NO_KEY;
    int adminOrgKey = DomainObject.NO_KEY;
    int adminSuperOrgKey = DomainObject.NO_KEY;
    int watchDogKey = DomainObject.NO_KEY;
    int watchDogDeptKey = DomainObject.NO_KEY;
    int watchDogOrgKey = DomainObject.NO_KEY;
    int watchDogSuperOrgKey = DomainObject.NO_KEY;
    /**
     * The watch-dog settings are ints rather than booleans, and toXML writes the first two as
     * their raw numbers.
     */
    int watchDogEmailImmediately = 0;
    int watchDogEmailDaily = 0;
    int watchDogIsManDown = 0;
    /**
     * All of these lists start null. Their getters create an empty list on first call, and the
     * has- methods return false for both null and empty.
     */
    protected ArrayList privateAuthors = null;
    protected ArrayList emailAuthors = null;
    protected ArrayList excludedWorkTypes = null;
    protected ArrayList excludedPriorities = null;
    protected ArrayList excludedDepartments = null;
    protected ArrayList allowToSendToDepartments = null;
    protected ArrayList synchronizedAuthors = null;
    public boolean allowNotification = false;
    public boolean defaultToPrivateTranscriber = false;
    public boolean allowOffline = false;
    public boolean allowSwitchDept = false;
    public boolean allowAlternateServices = false;
    public boolean allowTranscriberSetService = false;
    public boolean allowDMSFreedom = false;
    public boolean isTranscriptionManager = false;
    public boolean emailCompleteJobs = false;
    public boolean departmentHead = false;
    public boolean allowTranscriptionService = false;
    String loginToken = DomainObject.EMPTY_STRING;
    String objectGUID = DomainObject.EMPTY_STRING;
    String emailAddress = DomainObject.EMPTY_STRING;
    /**
     * Default kept when setMobileBackupDays receives zero or a negative number; toXML always
     * writes it as <backup>.
     */
    int mobileBackupDays = 2;
    boolean attachCompletedDocuments = false;
    boolean consoleAttachCompletedDocuments = false;
    public boolean allowSpeechRecognition = false;
    String speechMagicUsername = DomainObject.EMPTY_STRING;
    String speechMagicContextname = DomainObject.EMPTY_STRING;
    int speechMagicLanguage = 0;
    public boolean isOrgTypist = false;
    public boolean doSync = false;
    public boolean isSyncable = false;
    public boolean alwaysSubmitDeferred = false;
    public boolean isActivate = false;
    public boolean hasMinimumDeferredDictation = false;
    public int numSyncs = 0;
    public String telephoneUserid = DomainObject.EMPTY_STRING;
    public String phoneNumber = DomainObject.EMPTY_STRING;
    public String mobilePhoneNumber = DomainObject.EMPTY_STRING;
    public boolean isRecordingWithFootPedal = false;
    int dealerKey = DomainObject.NO_KEY;
    int sendJobsToDeptKey = DomainObject.NO_KEY;
    public boolean isCustomer = false;
    public boolean sendInstallBySMS = false;
    public boolean isTransMgrCanOnlySeeComplete = false;
    public boolean isATTUser = false;
    String telephoneNameSoundFile = DomainObject.EMPTY_STRING;
    public String subscriberNumber = null;
    public String fan = null;
    public String ban = null;
    public String transactionID = null;
    public String productAction = null;
    public String productID = null;
    public String transactionTimeStampString = null;
    public int numberOfFollowUpEmails = 0;
    public String myDocumentsFolder = null;
    public String dragonProfile = null;
    public boolean isAllowSignoff = false;
    public boolean doNotUseCustomFields = false;
    public boolean isReceivingPageRequests = false;
    public Date dateAdded = null;
    public Date lastDictationDate = null;
    public String adminOrgName = null;
    /**
     * These three default to true, so a fresh user writes all three elements in toXML; setting one
     * false drops its element entirely.
     */
    public boolean allowOnlineSpeechReco = true;
    public boolean allowDeferredSpeechReco = true;
    public boolean allowEmailSpeechReco = true;
    public int officeLocationKey = 0;
    public String parentPhoneNumber = null;
    public String parentEmail = null;
    public int guardianKey = DomainObject.NO_KEY;
    public int typistAllowedToUpdateProfileUserKey = DomainObject.NO_KEY;
    public boolean isPledgeCompliance = false;
    public boolean doNotAllowAccessToAdminScreen = false;
    /**
     * Defaults to true, and toXML always writes it as 1 or 0.
     */
    public boolean allowUpdatePledgeSettings = true;
    public int loginAttempts = 0;
    public int numberOfViolations = 0;
    public Date lastPingDateTime = null;
    public Date lastGPSOnDate = null;
    public Date lastGPSOffDate = null;
    public Date appStartedDateTime = null;
    public boolean isPledgeSME = false;
    public boolean isPledgeDispatcher = false;
    public boolean isPledgeDeployer = false;
    public int newAuthorKey = DomainObject.NO_KEY;
    // Sentinel meaning the server time zone offset has not been set
    public int TIMEZONE_UNKNOWN = 1000;
    /**
     * Starts at the sentinel, so toXML omits <stz> until an offset is assigned. Any other value is
     * written, including 0.
     */
    public int serverTimeZoneOffset = TIMEZONE_UNKNOWN;
    String passwordBundle = null;
    String passwordCategories = null;
    public int infusionSoftCustomerID = DomainObject.NO_KEY;
    String pttPhoneNumber = null;
    String pttActivationcode = null;
    public int newDictationKey = DomainObject.NO_KEY;
    public String sprintRedirectPhoneNumber = null;
    public boolean hasAccessToSmartMenu = false;
    /**
     * Login identifier. A trailing remote suffix marks a remote user, getUseridWithoutCountryCode
     * inspects its first character, and getDefaultEmailAddress builds on it.
     */
    String userid;
    String password;
    String firstName;
    String lastName;
    String middleName;

    /**
     * Leaves the key to DomainObject's no-argument constructor. addPrivateAuthorKey and
     * addEmailAuthorKey use this form for placeholder entries that carry only an author key.
     */
    public User() {
        super();
    }


    /**
     * Each constructor below reaches this one, directly or through the six-argument form, so every
     * key not assigned keeps its NO_KEY initializer.
     */
    public User(int userKey) {
        super(userKey);
    }

    /**
     * Builds an author and/or transcriber account. Either key may be DomainObject.NO_KEY to leave
     * that role off, and the admin key stays NO_KEY.
     */
    public User(int userKey, String userid, String password, String firstName, String middleName, String lastName, int aKey, int tKey) {
        this(userKey);
        this.userid = userid;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.middleName = middleName;
        this.authorKey = aKey;
        this.transcriberKey = tKey;
    }

    public User(int userKey, String userid, String password, String firstName, String middleName, String lastName, int aKey, int tKey, int adminKey) {
        // The six-argument delegate runs first and resets author and transcriber to NO_KEY, so the
        // three key assignments after it are the ones that take effect.
        this(userKey, userid, password, firstName, middleName, lastName);
        this.authorKey = aKey;
        this.transcriberKey = tKey;
        this.adminKey = adminKey;
    }

    /**
     * Sets the author and transcriber keys to NO_KEY explicitly, matching the field initializers,
     * so the result holds no author or transcriber role until a key is set.
     */
    public User(int userKey, String userid, String password, String firstName, String middleName, String lastName) {
        this(userKey);
        this.userid = userid;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.middleName = middleName;
        this.authorKey = DomainObject.NO_KEY;
        this.transcriberKey = DomainObject.NO_KEY;
    }

    public User(int userKey, String userid, String password, String firstName, String middleName, String lastName, boolean empty) {
        // Yields the same object as the six-argument form, with author, transcriber and admin keys
        // all NO_KEY.
        this(userKey, userid, password, firstName, middleName, lastName);
    }

    /**
     * Builds an admin-only account: author and transcriber keep the NO_KEY values set by the
     * six-argument form.
     */
    public User(int userKey, String userid, String password, String firstName, String middleName, String lastName, int adminKey) {
        this(userKey, userid, password, firstName, middleName, lastName);
        this.adminKey = adminKey;
    }


    /**
     * Builds one <user> element with children in a fixed order, appending each value as raw text.
     * Booleans become 1 or 0. Some flags are always written; others appear only when true, and
     * many strings, counts and keys are left out when null, empty, zero or non-positive. A missing
     * element therefore stands for the unset or false case, except for the three
     * speech-recognition flags that default to true.
     */
    public String toXML() {
        StringBuffer strbuf = new StringBuffer();

        // A fresh formatter per call, because SimpleDateFormat holds mutable state and is not
        // thread-safe. It formats in the JVM default time zone.
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
        strbuf.append("<user>");
        strbuf.append("<nameAudioFile>");
        strbuf.append(this.telephoneNameSoundFile);
        strbuf.append("</nameAudioFile>");
        strbuf.append("<phoneUserid>");
        strbuf.append(this.telephoneUserid);
        strbuf.append("</phoneUserid>");
        // <dur> is always written with no content.
        strbuf.append("<dur>");
        strbuf.append("</dur>");
        // Written only when a password is held, so a null password produces no element rather than
        // the text null.
        if (password != null) {
            strbuf.append("<rxnp>");
            strbuf.append(password);
            strbuf.append("</rxnp>");
        }
        // hasPhoneNumber applies the same null-and-length test that the mobile number gets inline
        // below.
        if (this.hasPhoneNumber()) {
            strbuf.append("<ph>");
            strbuf.append(this.phoneNumber);
            strbuf.append("</ph>");
        }
        if (this.mobilePhoneNumber != null && this.mobilePhoneNumber.length() > 0) {
            strbuf.append("<mph>");
            strbuf.append(this.mobilePhoneNumber);
            strbuf.append("</mph>");
        }
        // The record key appears twice, under <key> and <userkey>, with the same value.
        strbuf.append("<key>");
        strbuf.append(key);
        strbuf.append("</key>");
        strbuf.append("<userkey>");
        strbuf.append(key);
        strbuf.append("</userkey>");
        strbuf.append("<firstName>");
        // A null name part becomes an empty element, so the text null never appears for these
        // three.
        strbuf.append(firstName != null ? firstName : "");
        strbuf.append("</firstName>");
        strbuf.append("<middleName>");
        strbuf.append(middleName != null ? middleName : "");
        strbuf.append("</middleName>");
        strbuf.append("<lastName>");
        strbuf.append(lastName != null ? lastName : "");
        strbuf.append("</lastName>");
        // Role and scope keys are written unconditionally, NO_KEY values included, so every key
        // element is always present.
        strbuf.append("<aKey>");
        strbuf.append(authorKey);
        strbuf.append("</aKey>");
        strbuf.append("<tKey>");
        strbuf.append(transcriberKey);
        strbuf.append("</tKey>");
        strbuf.append("<adminKey>");
        strbuf.append(adminKey);
        strbuf.append("</adminKey>");
        strbuf.append("<adminDeptKey>");
        strbuf.append(adminDeptKey);
        strbuf.append("</adminDeptKey>");
        strbuf.append("<adminOrgKey>");
        strbuf.append(adminOrgKey);
        strbuf.append("</adminOrgKey>");
        strbuf.append("<adminSuperOrgKey>");
        strbuf.append(adminSuperOrgKey);
        strbuf.append("</adminSuperOrgKey>");
        strbuf.append("<watchDogOrgKey>");
        strbuf.append(watchDogOrgKey);
        strbuf.append("</watchDogOrgKey>");
        strbuf.append("<watchDogDeptKey>");
        strbuf.append(watchDogDeptKey);
        strbuf.append("</watchDogDeptKey>");
        strbuf.append("<watchDogSuperOrgKey>");
        strbuf.append(watchDogSuperOrgKey);
        strbuf.append("</watchDogSuperOrgKey>");
        strbuf.append("<watchDogEmailImmediately>");
        strbuf.append(watchDogEmailImmediately);
        strbuf.append("</watchDogEmailImmediately>");
        strbuf.append("<watchDogEmailDaily>");
        strbuf.append(watchDogEmailDaily);
        strbuf.append("</watchDogEmailDaily>");
        // From here through <allowsp>, each permission flag is always present, written as 1 or 0.
        strbuf.append("<allowNotification>");
        if (allowNotification) {
            strbuf.append("1");
        } else {
            strbuf.append("0");
        }
        strbuf.append("</allowNotification>");
        strbuf.append("<sjToD>");
        strbuf.append(sendJobsToDeptKey);
        strbuf.append("</sjToD>");

        strbuf.append("<defaultPrivate>");
        if (defaultToPrivateTranscriber) {
            strbuf.append("1");
        } else {
            strbuf.append("0");
        }
        strbuf.append("</defaultPrivate>");

        strbuf.append("<allowOffline>");
        if (allowOffline) {
            strbuf.append("1");
        } else {
            strbuf.append("0");
        }
        strbuf.append("</allowOffline>");

        strbuf.append("<allowSwitchDept>");
        if (allowSwitchDept) {
            strbuf.append("1");
        } else {
            strbuf.append("0");
        }
        strbuf.append("</allowSwitchDept>");

        strbuf.append("<allowAlt>");
        if (allowAlternateServices) {
            strbuf.append("1");
        } else {
            strbuf.append("0");
        }
        strbuf.append("</allowAlt>");

        strbuf.append("<allowSetService>");
        if (allowTranscriberSetService) {
            strbuf.append("1");
        } else {
            strbuf.append("0");
        }
        strbuf.append("</allowSetService>");

        strbuf.append("<allowDMSF>");
        if (allowDMSFreedom) {
            strbuf.append("1");
        } else {
            strbuf.append("0");
        }
        strbuf.append("</allowDMSF>");

        // The email element is skipped when the address is null or has length zero.
        if (emailAddress != null && emailAddress.length() > 0) {
            strbuf.append("<email>");
            strbuf.append(emailAddress);
            strbuf.append("</email>");
        }

        strbuf.append("<backup>");
        strbuf.append(this.mobileBackupDays);
        strbuf.append("</backup>");

        strbuf.append("<isTMgr>");
        if (this.isTranscriptionManager) {
            strbuf.append("1");
        } else {
            strbuf.append("0");
        }
        strbuf.append("</isTMgr>");

        // The remote flag is derived from the userid suffix rather than stored: userid abc_rmTx
        // writes 1 here, and abc writes 0.
        strbuf.append("  <isRmt>");
        if (this.isRemoteUser()) {
            strbuf.append("1");
        } else {
            strbuf.append("0");
        }
        strbuf.append("</isRmt>");

        strbuf.append("<allowTS>");
        // Read through the accessor, which returns the same field value.
        if (isAllowTranscriptionService()) {
            strbuf.append("1");
        } else {
            strbuf.append("0");
        }
        strbuf.append("</allowTS>");

        strbuf.append("<emailJobs>");
        if (emailCompleteJobs) {
            strbuf.append("1");
        } else {
            strbuf.append("0");
        }
        strbuf.append("</emailJobs>");

        strbuf.append("<hod>");
        if (departmentHead) {
            strbuf.append("1");
        } else {
            strbuf.append("0");
        }
        strbuf.append("</hod>");

        strbuf.append("<orgTypist>");
        if (isOrgTypist) {
            strbuf.append("1");
        } else {
            strbuf.append("0");
        }
        strbuf.append("</orgTypist>");

        strbuf.append("<act>");
        if (isActivate) {
            strbuf.append("1");
        } else {
            strbuf.append("0");
        }
        strbuf.append("</act>");

        strbuf.append("<attachDocs>");
        if (attachCompletedDocuments) {
            strbuf.append("1");
        } else {
            strbuf.append("0");
        }
        strbuf.append("</attachDocs>");

        strbuf.append("<consoleAttach>");
        if (consoleAttachCompletedDocuments) {
            strbuf.append("1");
        } else {
            strbuf.append("0");
        }
        strbuf.append("</consoleAttach>");

        strbuf.append("<allowsp>");
        if (this.allowSpeechRecognition) {
            strbuf.append("1");
        } else {
            strbuf.append("0");
        }
        strbuf.append("</allowsp>");

        // The speech account name and context are each omitted when null or empty, while the
        // language code after them is always written, even when 0.
        if (this.speechMagicUsername != null && this.speechMagicUsername.length() > 0) {
            strbuf.append("<smuser>");
            strbuf.append(this.speechMagicUsername);
            strbuf.append("</smuser>");
        }

        if (this.speechMagicContextname != null && this.speechMagicContextname.length() > 0) {
            strbuf.append("<smcontext>");
            strbuf.append(this.speechMagicContextname);
            strbuf.append("</smcontext>");
        }

        strbuf.append("<smlang>");
        strbuf.append(this.getSpeechMagicLanguage());
        strbuf.append("</smlang>");

        // From here on, many flags are written only when true (as 1), and numSyncs only when
        // positive. A false flag or a zero count leaves no element at all.
        if (this.doSync) {
            strbuf.append("<dos>");
            strbuf.append("1");
            strbuf.append("</dos>");
        }

        if (this.isSyncable) {
            strbuf.append("<iss>");
            strbuf.append("1");
            strbuf.append("</iss>");
        }

        if (this.alwaysSubmitDeferred) {
            strbuf.append("<asd>");
            strbuf.append("1");
            strbuf.append("</asd>");
        }

        if (this.hasMinimumDeferredDictation) {
            strbuf.append("<hmd>");
            strbuf.append("1");
            strbuf.append("</hmd>");
        }

        if (this.numSyncs > 0) {
            strbuf.append("<nums>");
            strbuf.append(this.numSyncs);
            strbuf.append("</nums>");
        }

        if (this.isRecordingWithFootPedal) {
            strbuf.append("<recordFootPedal>1</recordFootPedal>");
        }

        if (this.isTransMgrCanOnlySeeComplete) {
            strbuf.append("<onlyComplete>1</onlyComplete>");
        }


        if (this.isATTUser) {
            strbuf.append("<attUser>1</attUser>");
        }

        if (this.isAllowSignoff) {
            strbuf.append("<aso>1</aso>");
        }

        if (this.doNotUseCustomFields) {
            strbuf.append("<duc>1</duc>");
        }

        if (this.getMyDocuments() != null && this.getMyDocuments().length() > 0) {
            strbuf.append("<myDoc>");
            strbuf.append(this.getMyDocuments());
            strbuf.append("</myDoc>");
        }
        if (this.isReceivingPageRequests) {
            strbuf.append("<isrp>1</isrp>");
        }

        if (this.getDragonProfile() != null && this.getDragonProfile().length() > 0) {
            strbuf.append("<drap>");
            strbuf.append(this.getDragonProfile());
            strbuf.append("</drap>");
        }
        // Both dates use the zone-less DATE_FORMAT and are skipped when null.
        if (this.getDateAdded() != null) {
            strbuf.append("<dadd>");
            strbuf.append(df.format(this.getDateAdded()));
            strbuf.append("</dadd>");
        }
        if (this.lastDictationDate != null) {
            strbuf.append("<ldcd>");
            strbuf.append(df.format(this.lastDictationDate));
            strbuf.append("</ldcd>");
        }
        // Only the true case is written. Because these default to true, a new user emits all three
        // elements.
        if (this.allowOnlineSpeechReco) {
            strbuf.append("<aoreco>");
            strbuf.append("1");
            strbuf.append("</aoreco>");
        }
        if (this.allowDeferredSpeechReco) {
            strbuf.append("<adreco>");
            strbuf.append("1");
            strbuf.append("</adreco>");
        }
        if (this.allowEmailSpeechReco) {
            strbuf.append("<aereco>");
            strbuf.append("1");
            strbuf.append("</aereco>");
        }

        // Written only when positive, so 0 and any negative value are omitted.
        if (this.officeLocationKey > 0) {
            strbuf.append("<lockey>");
            strbuf.append(this.officeLocationKey);
            strbuf.append("</lockey>");
        }
        // Omitted only when null; an empty string still produces an empty element.
        if (this.parentPhoneNumber != null) {
            strbuf.append("<pph>");
            strbuf.append(this.parentPhoneNumber);
            strbuf.append("</pph>");
        }
        if (this.parentEmail != null) {
            strbuf.append("<pem>");
            strbuf.append(this.parentEmail);
            strbuf.append("</pem>");
        }
        if (this.guardianKey > 0) {
            strbuf.append("<gkey>");
            strbuf.append(this.guardianKey);
            strbuf.append("</gkey>");
        }

        if (this.typistAllowedToUpdateProfileUserKey > 0) {
            strbuf.append("<upk>");
            strbuf.append(this.typistAllowedToUpdateProfileUserKey);
            strbuf.append("</upk>");
        }

        // The pledge role flags are written only when true.
        if (this.isPledgeCompliance) {
            strbuf.append("<plc>1</plc>");
        }
        if (this.isPledgeSME) {
            strbuf.append("<pls>1</pls>");
        }
        if (this.isPledgeDispatcher) {
            strbuf.append("<pld>1</pld>");
        }
        if (this.isPledgeDeployer) {
            strbuf.append("<ple>1</ple>");
        }

        if (this.doNotAllowAccessToAdminScreen) {
            strbuf.append("<noad>1</noad>");
        }

        // Unlike the pledge role flags above, this flag is always written, as 1 or 0.
        if (this.allowUpdatePledgeSettings) {
            strbuf.append("<updpledge>1</updpledge>");
        } else {
            strbuf.append("<updpledge>0</updpledge>");
        }

        // Login attempts appear only when above zero, while <numViolations> below is always
        // written.
        if (this.loginAttempts > 0) {
            strbuf.append("<logins>");
            strbuf.append(this.loginAttempts);
            strbuf.append("</logins>");
        }

        // Bundle and categories are each omitted only when null.
        if (this.passwordBundle != null) {
            strbuf.append("<bundle>");
            strbuf.append(this.passwordBundle);
            strbuf.append("</bundle>");
        }

        if (this.passwordCategories != null) {
            strbuf.append("<cats>");
            strbuf.append(this.passwordCategories);
            strbuf.append("</cats>");
        }

        // The login token is always written.
        strbuf.append("  <lToken>");
        strbuf.append(this.loginToken);
        strbuf.append("  </lToken>");

        strbuf.append("<numViolations>");
        strbuf.append(this.numberOfViolations);
        strbuf.append("</numViolations>");

        // Each activity timestamp gets its own zone-aware formatter, built only when that date is
        // present. A user with none of these dates creates no extra formatter.
        if (this.lastPingDateTime != null) {
            SimpleDateFormat dftz = new SimpleDateFormat(DATE_FORMAT_TZ);
            strbuf.append("<lastPingTime>");
            strbuf.append(dftz.format(this.lastPingDateTime));
            strbuf.append("</lastPingTime>");
        }

        if (this.lastGPSOnDate != null) {
            SimpleDateFormat dftz = new SimpleDateFormat(DATE_FORMAT_TZ);
            strbuf.append("<lastGPSOnTime>");
            strbuf.append(dftz.format(this.lastGPSOnDate));
            strbuf.append("</lastGPSOnTime>");
        }

        if (this.lastGPSOffDate != null) {
            SimpleDateFormat dftz = new SimpleDateFormat(DATE_FORMAT_TZ);
            strbuf.append("<lastGPSOffTime>");
            strbuf.append(dftz.format(this.lastGPSOffDate));
            strbuf.append("</lastGPSOffTime>");
        }

        if (this.appStartedDateTime != null) {
            SimpleDateFormat dftz = new SimpleDateFormat(DATE_FORMAT_TZ);
            strbuf.append("<appStartedDateTime>");
            strbuf.append(dftz.format(this.appStartedDateTime));
            strbuf.append("</appStartedDateTime>");
        }

        // Compared against the instance sentinel, so a user whose offset was never assigned emits
        // no <stz>.
        if (this.serverTimeZoneOffset != this.TIMEZONE_UNKNOWN) {
            strbuf.append("<stz>");
            strbuf.append(this.serverTimeZoneOffset);
            strbuf.append("</stz>");
        }

        // Both push-to-talk values are emitted only when non-null.
        if (this.pttPhoneNumber != null) {
            strbuf.append("<pttph>");
            strbuf.append(this.pttPhoneNumber);
            strbuf.append("</pttph>");
        }
        if (this.pttActivationcode != null) {
            strbuf.append("<pttact>");
            strbuf.append(this.pttActivationcode);
            strbuf.append("</pttact>");
        }

        if (this.hasAccessToSmartMenu) {
            strbuf.append("<sm>1</sm>");
        }

        strbuf.append("</user>");

        return strbuf.toString();
    }

    /**
     * A role is held when its key differs from DomainObject.NO_KEY; the key's value is not
     * otherwise checked.
     */
    public boolean isAuthor() {
        return authorKey != DomainObject.NO_KEY;
    }

    public boolean isTranscriber() {
        return transcriberKey != DomainObject.NO_KEY;
    }

    public boolean isAdmin() {
        return adminKey != DomainObject.NO_KEY;
    }

    public int getAuthorKey() {
        return authorKey;
    }

    public void setAuthorKey(int authorKey) {
        this.authorKey = authorKey;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Orders the name as last, a comma and space, then first, and joins both parts without testing
     * whether they are present. toGolferName builds the same order but drops empty parts.
     */
    public String getFriendlyName() {
        return lastName + ", " + firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getTranscriberKey() {
        return transcriberKey;
    }

    public void setTranscriberKey(int transcriberKey) {
        this.transcriberKey = transcriberKey;
    }

    public String getUserid() {
        return userid;
    }


    /**
     * Returns the userid with a leading 1 removed.
     */
    public String getUseridWithoutCountryCode() {
        // Null passes through. Only one leading character is removed, so 1123 becomes 123 and 11
        // becomes 1. A userid not starting with 1 is returned unchanged.
        if (userid == null) {
            return null;
        }
        if (userid.startsWith("1")) {
            return userid.substring(1);
        }
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getAdminKey() {
        return adminKey;
    }

    public void setAdminKey(int adminKey) {
        this.adminKey = adminKey;
    }

    public int getWatchDogKey() {
        return watchDogKey;
    }

    public void setWatchDogKey(int watchDogKey) {
        this.watchDogKey = watchDogKey;
    }

    public int getWatchDogDeptKey() {
        return watchDogDeptKey;
    }

    public void setWatchDogDeptKey(int watchDogDeptKey) {
        this.watchDogDeptKey = watchDogDeptKey;
    }

    public int getWatchDogOrgKey() {
        return watchDogOrgKey;
    }

    public void setWatchDogOrgKey(int watchDogOrgKey) {
        this.watchDogOrgKey = watchDogOrgKey;
    }

    public int getWatchDogSuperOrgKey() {
        return watchDogSuperOrgKey;
    }

    public void setWatchDogSuperOrgKey(int watchDogSuperOrgKey) {
        this.watchDogSuperOrgKey = watchDogSuperOrgKey;
    }

    /**
     * Creates the list on first call and returns the live list, never null, so elements added by a
     * caller change this user.
     */
    public ArrayList getPrivateAuthors() {
        if (privateAuthors == null) {
            privateAuthors = new ArrayList();
        }
        return privateAuthors;
    }

    /**
     * Wraps the key in a placeholder User whose only assigned field is authorKey, and appends it
     * without checking for duplicates. doesPrivateWorkFor matches against these entries.
     */
    public void addPrivateAuthorKey(int key) {
        User privateAuthor = new User();
        privateAuthor.setAuthorKey(key);
        getPrivateAuthors().add(privateAuthor);
    }

    public ArrayList getEmailAuthors() {
        if (emailAuthors == null) {
            emailAuthors = new ArrayList();
        }
        return emailAuthors;
    }

    /**
     * Same placeholder pattern as addPrivateAuthorKey, feeding the separate email author list that
     * hasEmailAuthors reports on.
     */
    public void addEmailAuthorKey(int key) {
        User emailAuthor = new User();
        emailAuthor.setAuthorKey(key);
        getEmailAuthors().add(emailAuthor);
    }

    /**
     * Scans the private author entries in order and returns true at the first whose authorKey
     * equals the argument. Calling it creates the empty list if none existed. The cast expects
     * every element to be a User, as addPrivateAuthorKey provides.
     */
    public boolean doesPrivateWorkFor(int authorKey) {
        if (this.getPrivateAuthors() == null) {
            return false;
        }
        for (User next : (ArrayList<User>) this.getPrivateAuthors()) {
            if (next.getAuthorKey() == authorKey) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the field directly, so it never creates the list and stays false after a getter
     * created an empty one.
     */
    public boolean hasPrivateAuthors() {
        return privateAuthors != null && privateAuthors.size() > 0;
    }

    public boolean hasEmailAuthors() {
        return (emailAuthors != null && emailAuthors.size() > 0);
    }

    public boolean hasExcludedWorkTypes() {
        return excludedWorkTypes != null && excludedWorkTypes.size() > 0;
    }

    public ArrayList getExcludedWorkTypes() {
        if (excludedWorkTypes == null) {
            excludedWorkTypes = new ArrayList();
        }
        return excludedWorkTypes;
    }

    /**
     * Stores the given list itself. Passing null makes the next getExcludedWorkTypes call create a
     * new empty list; the same holds for the other list setters here.
     */
    public void setExcludedWorkTypes(ArrayList excludedWorkTypes) {
        this.excludedWorkTypes = excludedWorkTypes;
    }


    public boolean hasExcludedPriorities() {
        return excludedPriorities != null && excludedPriorities.size() > 0;
    }

    public ArrayList getExcludedPriorities() {
        if (excludedPriorities == null) {
            excludedPriorities = new ArrayList();
        }
        return excludedPriorities;
    }

    public void setExcludedPriorities(ArrayList excludedPriorities) {
        this.excludedPriorities = excludedPriorities;
    }

    public boolean isDefaultToPrivateTranscriber() {
        return defaultToPrivateTranscriber;
    }

    public void setDefaultToPrivateTranscriber(boolean defaultToPrivateTranscriber) {
        this.defaultToPrivateTranscriber = defaultToPrivateTranscriber;
    }

    public boolean isAllowOffline() {
        return allowOffline;
    }

    public void setAllowOffline(boolean allowOffline) {
        this.allowOffline = allowOffline;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public boolean isAllowSwitchDept() {
        return allowSwitchDept;
    }

    public void setAllowSwitchDept(boolean allowSwitchDept) {
        this.allowSwitchDept = allowSwitchDept;
    }

    public ArrayList getExcludedDepartments() {
        if (excludedDepartments == null) {
            excludedDepartments = new ArrayList();
        }
        return excludedDepartments;
    }

    /**
     * Roam departments and excluded departments are one list. The roam accessors delegate to the
     * excluded-department ones, so a change through either name shows through both.
     */
    public ArrayList getRoamDepartments() {
        return getExcludedDepartments();
    }

    public void setExcludedDepartments(ArrayList excludedDepartments) {
        this.excludedDepartments = excludedDepartments;
    }

    public void setRoamDepartments(ArrayList roamdepartments) {
        setExcludedDepartments(roamdepartments);
    }

    public boolean hasExcludedDepartments() {
        return excludedDepartments != null && excludedDepartments.size() > 0;
    }

    public boolean hasRoamDepartments() {
        return hasExcludedDepartments();
    }

    public String getObjectGUID() {
        return objectGUID;
    }

    public void setObjectGUID(String objectGUID) {
        this.objectGUID = objectGUID;
    }

    /**
     * First and last name separated by one space; the middle name is left out.
     */
    public String toString() {
        return firstName + " " + lastName;
    }

    public boolean isAllowAlternateServices() {
        return allowAlternateServices;
    }

    public void setAllowAlternateServices(boolean allowAlternateServices) {
        this.allowAlternateServices = allowAlternateServices;
    }

    public int getAdminDeptKey() {
        return adminDeptKey;
    }

    public void setAdminDeptKey(int adminDeptKey) {
        this.adminDeptKey = adminDeptKey;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * Null is replaced by DomainObject.EMPTY_STRING, so hasEmailAddress can call length() without
     * a null check.
     */
    public void setEmailAddress(String emailAddress) {
        if (emailAddress == null)
            this.emailAddress = DomainObject.EMPTY_STRING;
        else
            this.emailAddress = emailAddress;
    }

    /**
     * Returns the stored address only when it has length above zero and matches
     * VALID_EMAIL_ADDRESS_REGEX; otherwise it falls back to getDefaultEmailAddress. Checking
     * length first keeps an empty address away from the pattern. For userid abc with stored
     * address bad@host, the result is the default address built from abc.
     */
    public String getValidOrDefaultEmailAddress() {
        if (this.hasEmailAddress() && this.isEmailValid(emailAddress)) {
            return this.getEmailAddress();
        } else {
            return this.getDefaultEmailAddress();
        }

    }


    /**
     * Appends a fixed mail domain to the userid exactly as stored, so a remote suffix or a leading
     * 1 is kept.
     */
    public String getDefaultEmailAddress() {
        return this.getUserid() + "@att.net";
    }

    public final static Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    /**
     * Because the pattern is anchored, find() succeeds only when the whole string matches. The
     * argument must be non-null, since Pattern.matcher cannot read a null input.
     */
    public boolean isEmailValid(String emailStr) {
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(emailStr);
        return matcher.find();
    }


    public boolean isEmailCompleteJobs() {
        return emailCompleteJobs;
    }

    public void setEmailCompleteJobs(boolean emailCompleteJobs) {
        this.emailCompleteJobs = emailCompleteJobs;
    }

    /**
     * Relies on emailAddress being non-null, which setEmailAddress keeps by replacing null.
     */
    public boolean hasEmailAddress() {
        return this.getEmailAddress().length() > 0;
    }

    public boolean isTranscriptionManager() {
        return isTranscriptionManager;
    }

    public void setIsTranscriptionManager(boolean isTranscriptionManager) {
        this.isTranscriptionManager = isTranscriptionManager;
    }

    public int getAdminOrgKey() {
        return adminOrgKey;
    }

    public void setAdminOrgKey(int adminOrgKey) {
        this.adminOrgKey = adminOrgKey;
    }


    public int getAdminSuperOrgKey() {
        return adminSuperOrgKey;
    }

    public void setAdminSuperOrgKey(int adminSuperOrgKey) {
        this.adminSuperOrgKey = adminSuperOrgKey;
    }

    public boolean isDepartmentHead() {
        return departmentHead;
    }

    public void setDepartmentHead(boolean departmentHead) {
        this.departmentHead = departmentHead;
    }

    /**
     * A null userid counts as not remote. endsWith is case-sensitive, so abc_rmTx is remote and
     * abc_RMTX is not.
     */
    public boolean isRemoteUser() {
        return userid == null ? false : userid.endsWith(REMOTE_USER_ID_APPENDIX);
    }

    /**
     * True only when the list exists and holds at least one entry. Like the other has- checks, it
     * reads the field and does not create the list.
     */
    public boolean isAllowedToSendToDepartments() {
        return allowToSendToDepartments != null && allowToSendToDepartments.size() > 0;
    }

    public ArrayList getAllowToSendToDepartments() {
        if (allowToSendToDepartments == null) {
            allowToSendToDepartments = new ArrayList();
        }
        return allowToSendToDepartments;
    }

    public void setAllowToSendToDepartments(ArrayList departments) {
        allowToSendToDepartments = departments;
    }

    /**
     * Strips the remote suffix when present: abc_rmTx has length 8, and removing the 5 suffix
     * characters leaves abc. A userid without the suffix comes back unchanged, and null stays
     * null.
     */
    private String convertToStandardUserid() {
        if (userid == null) {
            return null;
        }
        if (isRemoteUser()) {
            return userid.substring(0, userid.length() - REMOTE_USER_ID_APPENDIX.length());
        }
        return userid;
    }

    public boolean isAllowTranscriptionService() {
        return allowTranscriptionService;
    }

    public void setAllowTranscriptionService(boolean allowTranscriptionService) {
        this.allowTranscriptionService = allowTranscriptionService;
    }

    public int getMobileBackupDays() {
        return mobileBackupDays;
    }

    /**
     * Zero and negative values are ignored and the previous value stays, so setMobileBackupDays(0)
     * on a new user leaves 2.
     */
    public void setMobileBackupDays(int mobileBackupDays) {
        if (mobileBackupDays > 0) {
            this.mobileBackupDays = mobileBackupDays;
        }
    }

    public boolean getAttachCompletedDocuments() {
        return attachCompletedDocuments;
    }

    public void setAttachCompletedDocuments(boolean attachCompletedDocuments) {
        this.attachCompletedDocuments = attachCompletedDocuments;
    }

    public boolean isConsoleAttachCompletedDocuments() {
        return consoleAttachCompletedDocuments;
    }

    public void setConsoleAttachCompletedDocuments(boolean consoleAttachCompletedDocuments) {
        this.consoleAttachCompletedDocuments = consoleAttachCompletedDocuments;
    }

    public boolean isAllowTranscriberSetService() {
        return allowTranscriberSetService;
    }

    public void setAllowTranscriberSetService(boolean allowTranscriberSetService) {
        this.allowTranscriberSetService = allowTranscriberSetService;
    }

    /**
     * Joins the parts that are neither null nor empty in first, middle, last order, each of the
     * first two followed by one space. First plus Last gives First Last, while a first name alone
     * keeps its trailing space.
     */
    public String toFriendlyName() {

        StringBuffer strbuf = new StringBuffer();

        if (firstName != null && firstName.length() > 0) {
            strbuf.append(firstName + " ");
        }
        if (middleName != null && middleName.length() > 0) {
            strbuf.append(middleName + " ");
        }
        if (lastName != null && lastName.length() > 0) {
            strbuf.append(lastName);
        }

        return strbuf.toString();

    }

    /**
     * Builds the last name, a comma and space, then the first name, skipping null or empty parts.
     * Only a last name gives that name followed by the comma and space; neither part gives an
     * empty string.
     */
    public String toGolferName() {

        StringBuffer strbuf = new StringBuffer();

        if (lastName != null && lastName.length() > 0) {
            strbuf.append(lastName);
            strbuf.append(", ");
        }
        if (firstName != null && firstName.length() > 0) {
            strbuf.append(firstName);
        }

        return strbuf.toString();

    }

    public boolean isAllowDMSFreedom() {
        return allowDMSFreedom;
    }

    public void setAllowDMSFreedom(boolean allowDMSFreedom) {
        this.allowDMSFreedom = allowDMSFreedom;
    }

    public String getSpeechMagicUsername() {
        return speechMagicUsername;
    }

    public void setSpeechMagicUsername(String in) {
        speechMagicUsername = in;

    }

    public String getSpeechMagicContextname() {
        return speechMagicContextname;
    }

    public void setSpeechMagicContextname(String in) {
        speechMagicContextname = in;
    }

    public void setAllowSpeechRecognition(boolean in) {
        allowSpeechRecognition = in;
    }

    public boolean isAllowSpeechRecognition() {
        return allowSpeechRecognition;
    }

    public void setSpeechMagicLanguage(int speechMagicLanguage) {
        this.speechMagicLanguage = speechMagicLanguage;
    }

    public int getSpeechMagicLanguage() {
        return speechMagicLanguage;
    }

    /**
     * A speech account counts as present when the username is non-empty. The context name and
     * language are not consulted.
     */
    public boolean isSpeechMagicUser() {
        return (this.getSpeechMagicUsername() != null && this.getSpeechMagicUsername().length() > 0);
    }


    public void setIsOrgTypist(boolean in) {
        isOrgTypist = in;
    }

    public void setDoSync(boolean in) {
        doSync = in;
    }

    public boolean isDoSync() {
        return doSync;
    }

    public void setIsSyncable(boolean in) {
        this.isSyncable = in;
    }

    /**
     * Sets alwaysSubmitDeferred, which toXML writes as <asd> only when true.
     */
    public void setIsAlwaysDeferred(boolean in) {
        this.alwaysSubmitDeferred = in;
    }

    /**
     * Creates the list on first use and stores each key as its decimal string. Checks against this
     * list must therefore use String.valueOf of the int key, not the int itself.
     */
    public void addSynchronizedAuthor(int key) {
        if (synchronizedAuthors == null) {
            synchronizedAuthors = new ArrayList();
        }
        synchronizedAuthors.add(String.valueOf(key));
    }

    public void setIsActivate(boolean isActivate) {
        this.isActivate = isActivate;
    }

    public void setHasMinimumDeferredDictation(boolean in) {
        this.hasMinimumDeferredDictation = in;
    }

    public void setNumSyncs(int in) {
        numSyncs = in;
    }

    /**
     * Null becomes DomainObject.EMPTY_STRING, so toXML writes that constant inside <nameAudioFile>
     * instead of the text null.
     */
    public void setNameSoundFile(String in) {
        if (in == null) {
            telephoneNameSoundFile = DomainObject.EMPTY_STRING;
        } else {
            telephoneNameSoundFile = in;
        }
    }


    public String getTelephoneUserid() {
        return telephoneUserid;
    }

    /**
     * Same null replacement as the sound file, so toXML's <phoneUserid> never receives null
     * through this setter.
     */
    public void setTelephoneUserid(String in) {

        if (in == null) {
            telephoneUserid = DomainObject.EMPTY_STRING;
        } else {
            telephoneUserid = in;
        }

    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Null becomes DomainObject.EMPTY_STRING; hasPhoneNumber then decides whether toXML writes
     * <ph>.
     */
    public void setPhoneNumber(String in) {
        if (in == null) {
            phoneNumber = DomainObject.EMPTY_STRING;
        } else {
            phoneNumber = in;
        }
    }

    public boolean hasPhoneNumber() {
        return this.getPhoneNumber() != null && this.getPhoneNumber().length() > 0;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    /**
     * Null replacement keeps hasMobilePhoneNumber's unguarded length() call from meeting null
     * through this setter.
     */
    public void setMobilePhoneNumber(String in) {
        if (in == null) {
            mobilePhoneNumber = DomainObject.EMPTY_STRING;
        } else {
            mobilePhoneNumber = in;
        }
    }

    public boolean hasMobilePhoneNumber() {
        return this.getMobilePhoneNumber().length() > 0;
    }

    public boolean getIsRecordingWithFootPedal() {
        return isRecordingWithFootPedal;
    }

    public void setIsRecordingWithFootPedal(boolean in) {
        isRecordingWithFootPedal = in;
    }


    public void setDealerKey(int key) {
        dealerKey = key;
    }

    public int getDealerKey() {
        return dealerKey;
    }

    public void setSendJobsToDeptKey(int key) {
        sendJobsToDeptKey = key;
    }

    public int getSendJobsToDeptKey() {
        return sendJobsToDeptKey;
    }

    /**
     * Accepts only the ASCII digits 0 to 9 in every position: 12345 is numeric, 12a4 is not, and
     * null is not. An empty userid is accepted because the loop finds nothing to reject.
     */
    public boolean isUseridNumeric() {
        if (userid == null) return false;

        try {
            char useridChars[] = userid.toCharArray();
            for (char c : useridChars) {
                if (c < '0' || c > '9') {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Null and empty both give false.
     */
    public boolean hasTelephoneUserid() {
        if (telephoneUserid == null) return false;

        return (telephoneUserid.length() > 0) ? true : false;
    }

    public void setIsTransMgrCanOnlySeeComplete(boolean in) {
        isTransMgrCanOnlySeeComplete = in;
    }

    /**
     * These has- checks all treat null and empty alike.
     */
    public boolean hasUserid() {
        return userid != null && userid.length() > 0;
    }

    public boolean hasFirstName() {
        return firstName != null && firstName.length() > 0;
    }

    public boolean hasLastName() {
        return lastName != null && lastName.length() > 0;
    }

    public boolean hasSprintRedirectNumber() {
        return sprintRedirectPhoneNumber != null && sprintRedirectPhoneNumber.length() > 0;
    }

    public void setMyDocuments(String in) {
        myDocumentsFolder = in;
    }

    public String getMyDocuments() {
        return myDocumentsFolder;
    }

    public void setDragonProfile(String in) {
        dragonProfile = in;
    }

    public String getDragonProfile() {
        return dragonProfile;
    }

    public boolean getIsReceivingPageRequests() {
        return isReceivingPageRequests;
    }

    public void setIsReceivingPageRequests(boolean in) {
        isReceivingPageRequests = in;
    }

    public Date getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(Date in) {
        dateAdded = in;
    }

    public String getPasswordBundle() {
        return passwordBundle;
    }

    public void setPasswordBundle(String in) {
        passwordBundle = in;
    }

    public String getPasswordCategories() {
        return passwordCategories;
    }

    public void setPasswordCategories(String in) {
        passwordCategories = in;
    }


    public int getWatchDogEmailImmediately() {
        return watchDogEmailImmediately;
    }

    public void setWatchDogEmailImmediately(int in) {
        watchDogEmailImmediately = in;
    }

    public int getWatchDogEmailDaily() {
        return watchDogEmailDaily;
    }

    public void setWatchDogEmailDaily(int in) {
        watchDogEmailDaily = in;
    }

    public int getWatchDogIsManDown() {
        return watchDogIsManDown;
    }

    public void setWatchDogIsManDown(int in) {
        watchDogIsManDown = in;
    }

    public String getPttPhoneNumber() {
        return pttPhoneNumber;
    }

    public void setPttPhoneNumber(String in) {
        pttPhoneNumber = in;
    }

    public String getPttActivationcode() {
        return pttActivationcode;
    }

    public void setPttActivationcode(String in) {
        pttActivationcode = in;
    }

    /**
     * True only for a non-null, non-empty role string.
     */
    public boolean hasMyFlareRole() {
        return role != null && role.length() > 0;
    }
}
