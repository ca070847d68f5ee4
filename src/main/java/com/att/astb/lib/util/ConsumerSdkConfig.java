package com.att.astb.lib.util;

import android.content.Context;

import com.att.astb.lib.constants.AuthenticationMethod;
import com.att.astb.lib.constants.BrandUI;
import com.att.astb.lib.constants.HaloCSDKInvokerID;
import com.att.astb.lib.constants.SDKLIB_LANGUAGE;
import com.att.halox.common.beans.XEnv;
import com.att.halox.common.utils.XEnvManager;
import com.dalvarel.itool.TextUtils2;

import java.util.Set;

// SDK 설정에 필요한 값들을 저장하고 관리하는 클래스
public class ConsumerSdkConfig {
    private static final String TAG = ConsumerSdkConfig.class.getName();
    private BrandUI brand;
    private Set<AuthenticationMethod> authenticationMethod;
    private HaloCSDKInvokerID currentInvokerID;  // SDK 클라이언트 구분을 위한 ID 저장 변수
    private String currentClientId;  // clientId 저장 변수
    private XEnv currentEnv;  // 서버 환경 구분을 위한 변수
    private SDKLIB_LANGUAGE currentLanguage;  // 언어 구분을 위한 변수
    private boolean returnCTNwithToken =  false; // (default false)

    //생성자, 디폴트 BrandUI 설정
    public ConsumerSdkConfig() {
        this.brand = BrandUI.Default;
    }

    // 로그인 방식 설정, 비어 있으면 무시
    public ConsumerSdkConfig buildAutMethod(Set<AuthenticationMethod> authenticationMethod, Context context) {
        if (null != authenticationMethod && !authenticationMethod.isEmpty()){
            this.authenticationMethod = authenticationMethod;
        }

        return this;  //현재 ConsumerSdkConfig객체 반환
    }

    // SDK 내 UI BrandUI 설정용 builder, null이면 디폴트 유지
    public ConsumerSdkConfig buildClientBrandUI(BrandUI brand) {
        if (brand != null) {
            this.brand = brand;
        }
        return this;
    }

    // haloCSDK 클라이언트 구분을 위한 clientId builder
    public ConsumerSdkConfig buildClientId(String clientId) {
        if (TextUtils2.isEmpty(clientId)) {
            throw new IllegalArgumentException("invalid clientId");
        } else {
            this.currentClientId = clientId; //clientId 저장
            VariableKeeper.currentClientID = clientId; //전역변수에도 저장
        }
        return this;
    }

    // Language SDKLIB_LANGUAGE builder
    public ConsumerSdkConfig buildHaloCLanguage(Context context, SDKLIB_LANGUAGE language) {
        if (language == null) {
            throw new IllegalArgumentException("In valid language!");
        } else {
            this.currentLanguage = language;
        }
        return this;
    }

    // HaloCSDKInvokerID builder
    public ConsumerSdkConfig buildInvokerId(HaloCSDKInvokerID invokerId) {
        if (invokerId == null) {
            throw new IllegalArgumentException("In valide invokerID");
        } else {
            this.currentInvokerID = invokerId; //Invoker ID 저장
            VariableKeeper.currentInvoker = invokerId; //전역변수에도 저장
        }
        return this;
    }

    // 서버 환경 세팅
    public ConsumerSdkConfig buildServerEnvironment(Context context, XEnv env) {
        if (env == null) {
            throw new IllegalArgumentException("In valid server Environment!");
        } else {
            this.currentEnv = env;
            XEnvManager.SaveUpdateCurrentXEnv(context, env);
        }
        return this;
    }

    /////////////////////////////Getter Setter///////////////////////////////

    public void setReturnCTNWithToken(boolean returnCTNwithToken) { this.returnCTNwithToken = returnCTNwithToken; }

    public BrandUI getBrandUI() {
        return brand;
    }

    public Set<AuthenticationMethod> getAuthenticationMethod() {
        return authenticationMethod;
    }

    public String getCurrentClientId() {
        return currentClientId;
    }

    public XEnv getCurrentEnv() {
        return currentEnv;
    }

    public HaloCSDKInvokerID getCurrentInvokerID() {
        return currentInvokerID;
    }

    public SDKLIB_LANGUAGE getCurrentLanguage() {
        return currentLanguage;
    }

    public boolean getReturnCTNWithToken() {
        return returnCTNwithToken;
    }
}
