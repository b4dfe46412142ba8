/*
 * Stores the login session and app settings as key/value entries through a lazily created
 * SystemConfigService. String values such as the token, person id, roles and push token pass
 * through Encryption on the way in and out, while boolean flags and the host URL are written
 * as-is. Static fields hold process-wide state: DefaultHostUrl, which LoginActivity loads from
 * GetHostUrl and BuildApiForGetToken reads through GetDefaultHostUrl, plus the page, position and
 * message fields that SignOutUser resets along with the session keys.
 */
package com.syvivia.common.config;

import android.content.Context;

import com.syvivia.common.dbModel.MessageParametersModel;
import com.syvivia.common.service.SystemConfigService;
import com.syvivia.common.utility.Encryption;

public class PrefManager {
    /**
     * Process-wide navigation state, set back to defaults by SignOutUser.
     */
    public static MessageParametersModel MessageParams;
    public static int SelectedPage;
    public static int CurrentPosition;
    /**
     * Config keys; being non-static, each instance carries its own copies.
     */
    public final String IS_FIRST_TIME_LAUNCH= "IsFirstTimeLaunch";
    public final String USER_TOKEN = "UserToken";
    public final String PERSON_ID = "PersonId";
    public final String ROLE_VALUES = "Role_Values";
    public final String ROLE_EDUCATION_YEAR = "RoleEducationYear";
    public final String ROLE_TYPE= "RoleType";
    public final String ROLE_VALUE= "RoleValue";
    public final String APN_TOKENREGISTRED="ApnTokenRegistred";
    public final String DEFAULT_HOST_URL="DefaultHostUrl";

    public final Context context;
    public SystemConfigService configService = null;



    public PrefManager(Context context) {
        this.context = context;
        // Opens the named shared preferences but keeps no reference; entries are read and written
        // through SystemConfigService.
        context.getSharedPreferences("shahriarcitizenship_firebase",
                Context.MODE_PRIVATE);
    }

    //region Public Static Getter Setter

    public static String GetDefaultHostUrl() {
    // Null until DefaultHostUrl is assigned, by LoginActivity.onCreate or SetHostUrl.
    return DefaultHostUrl;
}

    public static String DefaultHostUrl;
    /**
     * Fixed fallback address, used by GetHostUrl when no host URL has been saved.
     */
    public static String GetDefHostUrl(){
        return "https://app.school.example/";
    }

    //endregion

    //region Public Normal Getter Setter Method
    // The saved server address, or GetDefHostUrl() until one is saved
    public String GetHostUrl() {
        String url = getConfigService().GetConfigValue(DEFAULT_HOST_URL);
        return url == null ? GetDefHostUrl() : url;
    }

    /**
     * Updates the static copy as well, so later requests use the new address without a reload.
     */
    public void SetHostUrl(String url) {
        getConfigService().SetConfig(DEFAULT_HOST_URL, url);
        DefaultHostUrl = url;
    }

    public boolean ApnTokenRegistred() {
        return getConfigService().getBoolean(APN_TOKENREGISTRED, false);
    }

    public void SetApnTokenRegistred(boolean bValue){
        getConfigService().SetConfig(APN_TOKENREGISTRED, bValue);
    }

    /**
     * The push token has its own key and goes through the same encryption as the other string
     * values.
     */
    public String GetGcmToken(){
        return GetStringValue("ApnRegistrationId");
    }

    public void SetGcmToken(String value){
        SetStringValue("ApnRegistrationId", value);
    }
    public boolean GetBoolConfg(String Key) {return getConfigService().getBoolean(Key, false);}
    /**
     * Stores Value under Key without encryption and returns what SetConfig returns.
     */
    public String SetBoolConfg(String Key,String Value){return getConfigService().SetConfig(Key,Value);}

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install counts as a first launch.
        return getConfigService().getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        // Stored as the text "true" or "false".
        getConfigService().SetConfig(IS_FIRST_TIME_LAUNCH, isFirstTime?"true":"false");
    }

    public String setToken(String Value) {
        return SetStringValue(USER_TOKEN, Value);
    }
    public String UserToken() {
        return GetStringValue(USER_TOKEN);
    }


    public void setPersonId(String Value) {
        SetStringValue(PERSON_ID, Value);
    }
    public String PersonId() {
        return GetStringValue(PERSON_ID);
    }

    public void setRoleValues(String Value){
        SetStringValue(ROLE_VALUES, Value);
    }
    public String RoleValues(){
        return GetStringValue(ROLE_VALUES);
    }

    public void setEducationYear(String Value){
        SetStringValue(ROLE_EDUCATION_YEAR, Value);
    }
    public String UserEducationYear(){
        return GetStringValue(ROLE_EDUCATION_YEAR);
    }

    public void setRoleType(String Value){
        SetStringValue(ROLE_TYPE, Value);
    }
    public  String RoleType(){
        return GetStringValue(ROLE_TYPE);
    }

    public void setRoleValue(String Value){
        SetStringValue(ROLE_VALUE, Value);
    }
    public String RoleValue(){
        return GetStringValue(ROLE_VALUE);
    }

    //Other
    public void SignOutUser(){
        // Clears the session keys and static navigation state; the host URL, push token,
        // push-registration flag and first-launch flag are kept.
        SelectedPage=0;
        CurrentPosition=0;
        MessageParams=null;
        getConfigService().DeleteConfig(USER_TOKEN);
        getConfigService().DeleteConfig(PERSON_ID);
        getConfigService().DeleteConfig(ROLE_VALUES);
        getConfigService().DeleteConfig(ROLE_TYPE);
        getConfigService().DeleteConfig(ROLE_VALUE);
        getConfigService().DeleteConfig(ROLE_EDUCATION_YEAR);
    }
    //endregion

    // Lazily creates the config service
    public final SystemConfigService getConfigService(){
        // Not synchronized; each PrefManager instance creates its own service on first use.
        if (configService == null){
            configService = new SystemConfigService(context);
        }
        return configService;
    }
    public String GetStringValue(final String key){
        String value= getConfigService().GetConfigValue(key);
        // All string getters here except the host URL read through this decryption step.
        return Encryption.GetInstance().decryptOrNull(value);
    }
    public String SetStringValue(final String key, String value){
        return getConfigService().SetConfig(key, Encryption.GetInstance().encryptOrNull(value));
    }
}
