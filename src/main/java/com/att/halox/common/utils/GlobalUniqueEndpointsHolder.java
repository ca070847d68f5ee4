/*
 * Keeps one process-wide instance that holds a URL string for each project, service and
 * environment, with a getter per field and no setters. Fields are named
 * project_service_environment, for example HALOE_secretKey_DEV3, and each getter is get plus that
 * exact name. The projects are HALOFN, HALOE, HALOC, CCID, and an empty project part in _SnapApi.
 * Which environments a service has varies by group, so where a field is missing there is nowhere
 * to hold that endpoint at all.
 */
package com.att.halox.common.utils;

/**
 * The one holder of every project's service endpoints, per environment. Its String fields are
 * filled by name through EndPointObject2BeanCopy, from an @EndPointOverWriter class or the
 * endpoint plugin; an endpoint nobody supplied is null.
 */
public final class GlobalUniqueEndpointsHolder {

    /**
     * Built when the class initializes; getEndpointHolder hands out this same object each time, so
     * a value written into it is seen by every caller in the process.
     */
    private static final GlobalUniqueEndpointsHolder HOLDER = new GlobalUniqueEndpointsHolder();

    /**
     * The fields are non-final, have no setters, and nothing in this class writes them, so their
     * values come only from outside by name; renaming one, even by the case of a letter, leaves it
     * null.
     */
    private String HALOFN_commonLogging_CT;
    private String HALOFN_commonLogging_PROD;
    /**
     * HALOE logging has CT, ST, DEV3 and PROD, the usual HALOE set, while the HALOFN logging pair
     * above has only CT and PROD.
     */
    private String HALOE_commonLogging_CT;
    private String HALOE_commonLogging_ST;
    private String HALOE_commonLogging_DEV3;
    private String HALOE_commonLogging_PROD;
    /**
     * CT and PROD only, like HALOFN_Consent further down.
     */
    private String HALOFN_Consented_APP_CT;
    private String HALOFN_Consented_APP_PROD;
    /**
     * The secret-key, self-approval-push and self-push-polling groups each keep the full HALOE set
     * of four environments.
     */
    private String HALOE_secretKey_CT;
    private String HALOE_secretKey_ST;
    private String HALOE_secretKey_DEV3;
    private String HALOE_secretKey_PROD;
    private String HALOE_selfApprovalPush_CT;
    private String HALOE_selfApprovalPush_ST;
    private String HALOE_selfApprovalPush_DEV3;
    private String HALOE_selfApprovalPush_PROD;
    private String HALOE_selfPushPolling_CT;
    private String HALOE_selfPushPolling_ST;
    private String HALOE_selfPushPolling_DEV3;
    private String HALOE_selfPushPolling_PROD;
    /**
     * The HALOFN update-device-info group is the only HALOFN group here with ST and DEV3 fields;
     * every other HALOFN group has CT and PROD, and most have IT as well.
     */
    private String HALOFN_updateDeviceInfo_CT;
    private String HALOFN_updateDeviceInfo_ST;
    private String HALOFN_updateDeviceInfo_DEV3;
    private String HALOFN_updateDeviceInfo_PROD;
    private String HALOE_updateDeviceInfo_CT;
    private String HALOE_updateDeviceInfo_ST;
    private String HALOE_updateDeviceInfo_DEV3;
    private String HALOE_updateDeviceInfo_PROD;
    /**
     * The authsvc groups for CCID and HALOFN use CT, IT and PROD; no HALOE field in this class
     * ends in _IT.
     */
    private String CCID_authsvc_CT;
    private String CCID_authsvc_IT;
    private String CCID_authsvc_PROD;
    private String HALOFN_authsvc_CT;
    private String HALOFN_authsvc_IT;
    private String HALOFN_authsvc_PROD;
    /**
     * HALOC groups run five environments, CT, IT, DEV, PREPROD and PROD, with DEV rather than the
     * DEV3 that HALOE uses.
     */
    private String HALOE_authorize_CT;
    private String HALOE_authorize_ST;
    private String HALOE_authorize_DEV3;
    private String HALOE_authorize_PROD;
    private String HALOC_authorize_CT;
    private String HALOC_authorize_IT;
    private String HALOC_authorize_DEV;
    private String HALOC_authorize_PREPROD;
    private String HALOC_authorize_PROD;
    /**
     * The HALOFN group spells the service ChangePassword and the HALOE group below spells it
     * changepwd; each getter keeps its field's spelling.
     */
    private String HALOFN_ChangePassword_CT;
    private String HALOFN_ChangePassword_IT;
    private String HALOFN_ChangePassword_PROD;
    private String HALOE_changepwd_CT;
    private String HALOE_changepwd_ST;
    private String HALOE_changepwd_DEV3;
    private String HALOE_changepwd_PROD;
    private String HALOFN_Consent_CT;
    private String HALOFN_Consent_PROD;
    /**
     * Identity verification exists only for CCID, in CT and IT; there is no PROD field.
     */
    private String CCID_FQDN_credential_VerifiIdentity_CT;
    private String CCID_FQDN_credential_VerifiIdentity_IT;
    /**
     * HALOE authsvc has CT, DEV3 and PROD but, unlike every HALOE group before it, no ST field.
     */
    private String HALOE_authsvc_CT;
    private String HALOE_authsvc_DEV3;
    private String HALOE_authsvc_PROD;
    /**
     * The two forgot-password groups, apply-change and OTP, are separate fields with the same CT,
     * IT and PROD set.
     */
    private String HALOFN_ForgetPasswordApplyChange_CT;
    private String HALOFN_ForgetPasswordApplyChange_IT;
    private String HALOFN_ForgetPasswordApplyChange_PROD;
    private String HALOFN_ForgetPasswordOTP_CT;
    private String HALOFN_ForgetPasswordOTP_IT;
    private String HALOFN_ForgetPasswordOTP_PROD;
    /**
     * Revocation has a HALOFN group of three environments and a HALOC group of five, and a
     * separate HALOFN revoke_AT group of three follows.
     */
    private String HALOFN_revoke_CT;
    private String HALOFN_revoke_IT;
    private String HALOFN_revoke_PROD;
    private String HALOC_revoke_CT;
    private String HALOC_revoke_IT;
    private String HALOC_revoke_DEV;
    private String HALOC_revoke_PREPROD;
    private String HALOC_revoke_PROD;
    private String HALOFN_revoke_AT_CT;
    private String HALOFN_revoke_AT_IT;
    private String HALOFN_revoke_AT_PROD;
    /**
     * POC appears only in CCID_logout_POC; CCID logout has no IT or PROD field.
     */
    private String CCID_logout_CT;
    private String CCID_logout_POC;
    private String HALOFN_LogOut_CT;
    private String HALOFN_LogOut_IT;
    private String HALOFN_LogOut_PROD;
    /**
     * PIN fields come in three groups with different service spellings: CCID_FQDN_credential_Pin,
     * HALOFN_UpdatePin here, and HALOE_updatePin at the end.
     */
    private String CCID_FQDN_credential_Pin_CT;
    private String CCID_FQDN_credential_Pin_IT;
    private String HALOFN_UpdatePin_CT;
    private String HALOFN_UpdatePin_IT;
    private String HALOFN_UpdatePin_PROD;
    /**
     * Registration spans three projects: CCID in CT and IT, HALOFN in CT, IT and PROD, and HALOE
     * in its usual four.
     */
    private String CCID_FQDN_registration_CT;
    private String CCID_FQDN_registration_IT;
    private String HALOFN_registration_CT;
    private String HALOFN_registration_IT;
    private String HALOFN_registration_PROD;
    private String HALOE_registration_CT;
    private String HALOE_registration_ST;
    private String HALOE_registration_DEV3;
    private String HALOE_registration_PROD;
    /**
     * Token fields are split because CCID_token_ST and HALOC_token_ST are declared further down;
     * counting those, CCID token has three environments and HALOC token six, the most of any
     * group.
     */
    private String CCID_token_CT;
    private String CCID_token_IT;
    private String HALOFN_token_CT;
    private String HALOFN_token_IT;
    private String HALOFN_token_PROD;
    private String HALOE_token_CT;
    private String HALOE_token_ST;
    private String HALOE_token_DEV3;
    private String HALOE_token_PROD;
    private String HALOC_token_CT;
    private String HALOC_token_IT;
    private String HALOC_token_DEV;
    private String HALOC_token_PREPROD;
    private String HALOC_token_PROD;
    /**
     * These two ST fields belong with the CCID and HALOC token groups above; HALOC token is the
     * only HALOC group with ST.
     */
    private String CCID_token_ST;
    private String HALOC_token_ST;
    /**
     * CCID authorize has only an IT field.
     */
    private String CCID_authorize_IT;
    private String HALOFN_authorize_CT;
    private String HALOFN_authorize_IT;
    private String HALOFN_authorize_PROD;
    /**
     * Identity-provider configuration exists only for HALOFN.
     */
    private String HALOFN_IDPs_GetConfig_CT;
    private String HALOFN_IDPs_GetConfig_IT;
    private String HALOFN_IDPs_GetConfig_PROD;
    /**
     * CCID user info likewise has only IT, beside the HALOFN group of three.
     */
    private String CCID_userinfo_IT;
    private String HALOFN_userinfo_CT;
    private String HALOFN_userinfo_IT;
    private String HALOFN_userinfo_PROD;
    /**
     * HALOE pending push has the full four environments, declared with PROD before ST and DEV3.
     */
    private String HALOE_pendingPush_CT;
    private String HALOE_pendingPush_PROD;
    private String HALOE_pendingPush_ST;
    private String HALOE_pendingPush_DEV3;
    private String HALOFN_registerSFDevice_CT;
    private String HALOFN_registerSFDevice_PROD;
    /**
     * The project part of these names is empty, so they start with an underscore and their getters
     * are get_SnapApi_PROD and get_SnapApi_CT.
     */
    private String _SnapApi_PROD;
    private String _SnapApi_CT;
    /**
     * The three certificate groups, EAP auth, auth and auth access token, each have the full HALOE
     * set.
     */
    private String HALOE_certEapAuth_CT;
    private String HALOE_certEapAuth_ST;
    private String HALOE_certEapAuth_DEV3;
    private String HALOE_certEapAuth_PROD;
    private String HALOE_certAuth_CT;
    private String HALOE_certAuth_ST;
    private String HALOE_certAuth_DEV3;
    private String HALOE_certAuth_PROD;
    private String HALOE_certAuthAccessToken_CT;
    private String HALOE_certAuthAccessToken_ST;
    private String HALOE_certAuthAccessToken_DEV3;
    private String HALOE_certAuthAccessToken_PROD;
    /**
     * HALOE updatePin has CT, ST and PROD but no DEV3.
     */
    private String HALOE_updatePin_CT;
    private String HALOE_updatePin_ST;
    private String HALOE_updatePin_PROD;

    /**
     * Private, so HOLDER stays the only instance.
     */
    private GlobalUniqueEndpointsHolder() {
    }

    /**
     * Always returns the same non-null instance, so callers need no null check on the holder
     * itself, only on the strings it returns.
     */
    public static GlobalUniqueEndpointsHolder getEndpointHolder() {
        return HOLDER;
    }

    /**
     * Each getter returns its field as stored, with no fallback to another environment or project,
     * so a field that was never filled comes back null.
     */
    public String getHALOFN_commonLogging_CT() {
        return HALOFN_commonLogging_CT;
    }

    public String getHALOFN_commonLogging_PROD() {
        return HALOFN_commonLogging_PROD;
    }

    public String getHALOE_commonLogging_CT() {
        return HALOE_commonLogging_CT;
    }

    public String getHALOE_commonLogging_ST() {
        return HALOE_commonLogging_ST;
    }

    public String getHALOE_commonLogging_DEV3() {
        return HALOE_commonLogging_DEV3;
    }

    public String getHALOE_commonLogging_PROD() {
        return HALOE_commonLogging_PROD;
    }

    public String getHALOFN_Consented_APP_CT() {
        return HALOFN_Consented_APP_CT;
    }

    public String getHALOFN_Consented_APP_PROD() {
        return HALOFN_Consented_APP_PROD;
    }

    public String getHALOE_secretKey_CT() {
        return HALOE_secretKey_CT;
    }

    public String getHALOE_secretKey_ST() {
        return HALOE_secretKey_ST;
    }

    public String getHALOE_secretKey_DEV3() {
        return HALOE_secretKey_DEV3;
    }

    public String getHALOE_secretKey_PROD() {
        return HALOE_secretKey_PROD;
    }

    public String getHALOE_selfApprovalPush_CT() {
        return HALOE_selfApprovalPush_CT;
    }

    public String getHALOE_selfApprovalPush_ST() {
        return HALOE_selfApprovalPush_ST;
    }

    public String getHALOE_selfApprovalPush_DEV3() {
        return HALOE_selfApprovalPush_DEV3;
    }

    public String getHALOE_selfApprovalPush_PROD() {
        return HALOE_selfApprovalPush_PROD;
    }

    public String getHALOE_selfPushPolling_CT() {
        return HALOE_selfPushPolling_CT;
    }

    public String getHALOE_selfPushPolling_ST() {
        return HALOE_selfPushPolling_ST;
    }

    public String getHALOE_selfPushPolling_DEV3() {
        return HALOE_selfPushPolling_DEV3;
    }

    public String getHALOE_selfPushPolling_PROD() {
        return HALOE_selfPushPolling_PROD;
    }

    /**
     * These HALOFN update-device-info ST and DEV3 getters are the only HALOFN getters with those
     * suffixes.
     */
    public String getHALOFN_updateDeviceInfo_CT() {
        return HALOFN_updateDeviceInfo_CT;
    }

    public String getHALOFN_updateDeviceInfo_ST() {
        return HALOFN_updateDeviceInfo_ST;
    }

    public String getHALOFN_updateDeviceInfo_DEV3() {
        return HALOFN_updateDeviceInfo_DEV3;
    }

    public String getHALOFN_updateDeviceInfo_PROD() {
        return HALOFN_updateDeviceInfo_PROD;
    }

    public String getHALOE_updateDeviceInfo_CT() {
        return HALOE_updateDeviceInfo_CT;
    }

    public String getHALOE_updateDeviceInfo_ST() {
        return HALOE_updateDeviceInfo_ST;
    }

    public String getHALOE_updateDeviceInfo_DEV3() {
        return HALOE_updateDeviceInfo_DEV3;
    }

    public String getHALOE_updateDeviceInfo_PROD() {
        return HALOE_updateDeviceInfo_PROD;
    }

    /**
     * The authsvc getters have no ST or DEV3 forms for CCID or HALOFN, so a caller needing those
     * environments has no getter here.
     */
    public String getCCID_authsvc_CT() {
        return CCID_authsvc_CT;
    }

    public String getCCID_authsvc_IT() {
        return CCID_authsvc_IT;
    }

    public String getCCID_authsvc_PROD() {
        return CCID_authsvc_PROD;
    }

    public String getHALOFN_authsvc_CT() {
        return HALOFN_authsvc_CT;
    }

    public String getHALOFN_authsvc_IT() {
        return HALOFN_authsvc_IT;
    }

    public String getHALOFN_authsvc_PROD() {
        return HALOFN_authsvc_PROD;
    }

    public String getHALOE_authorize_CT() {
        return HALOE_authorize_CT;
    }

    public String getHALOE_authorize_ST() {
        return HALOE_authorize_ST;
    }

    public String getHALOE_authorize_DEV3() {
        return HALOE_authorize_DEV3;
    }

    public String getHALOE_authorize_PROD() {
        return HALOE_authorize_PROD;
    }

    /**
     * HALOC getters use DEV and PREPROD suffixes, and none has DEV3; the only HALOC getter with ST
     * is getHALOC_token_ST.
     */
    public String getHALOC_authorize_CT() {
        return HALOC_authorize_CT;
    }

    public String getHALOC_authorize_IT() {
        return HALOC_authorize_IT;
    }

    public String getHALOC_authorize_DEV() {
        return HALOC_authorize_DEV;
    }

    public String getHALOC_authorize_PREPROD() {
        return HALOC_authorize_PREPROD;
    }

    public String getHALOC_authorize_PROD() {
        return HALOC_authorize_PROD;
    }

    public String getHALOFN_ChangePassword_CT() {
        return HALOFN_ChangePassword_CT;
    }

    public String getHALOFN_ChangePassword_IT() {
        return HALOFN_ChangePassword_IT;
    }

    public String getHALOFN_ChangePassword_PROD() {
        return HALOFN_ChangePassword_PROD;
    }

    public String getHALOE_changepwd_CT() {
        return HALOE_changepwd_CT;
    }

    public String getHALOE_changepwd_ST() {
        return HALOE_changepwd_ST;
    }

    public String getHALOE_changepwd_DEV3() {
        return HALOE_changepwd_DEV3;
    }

    public String getHALOE_changepwd_PROD() {
        return HALOE_changepwd_PROD;
    }

    public String getHALOFN_Consent_CT() {
        return HALOFN_Consent_CT;
    }

    public String getHALOFN_Consent_PROD() {
        return HALOFN_Consent_PROD;
    }

    /**
     * Only CT and IT getters exist for identity verification, with no PROD.
     */
    public String getCCID_FQDN_credential_VerifiIdentity_CT() {
        return CCID_FQDN_credential_VerifiIdentity_CT;
    }

    public String getCCID_FQDN_credential_VerifiIdentity_IT() {
        return CCID_FQDN_credential_VerifiIdentity_IT;
    }

    /**
     * There is no getHALOE_authsvc_ST, just as there is no such field.
     */
    public String getHALOE_authsvc_CT() {
        return HALOE_authsvc_CT;
    }

    public String getHALOE_authsvc_DEV3() {
        return HALOE_authsvc_DEV3;
    }

    public String getHALOE_authsvc_PROD() {
        return HALOE_authsvc_PROD;
    }

    /**
     * Both forgot-password groups offer CT, IT and PROD getters only.
     */
    public String getHALOFN_ForgetPasswordApplyChange_CT() {
        return HALOFN_ForgetPasswordApplyChange_CT;
    }

    public String getHALOFN_ForgetPasswordApplyChange_IT() {
        return HALOFN_ForgetPasswordApplyChange_IT;
    }

    public String getHALOFN_ForgetPasswordApplyChange_PROD() {
        return HALOFN_ForgetPasswordApplyChange_PROD;
    }

    public String getHALOFN_ForgetPasswordOTP_CT() {
        return HALOFN_ForgetPasswordOTP_CT;
    }

    public String getHALOFN_ForgetPasswordOTP_IT() {
        return HALOFN_ForgetPasswordOTP_IT;
    }

    public String getHALOFN_ForgetPasswordOTP_PROD() {
        return HALOFN_ForgetPasswordOTP_PROD;
    }

    public String getHALOFN_revoke_CT() {
        return HALOFN_revoke_CT;
    }

    public String getHALOFN_revoke_IT() {
        return HALOFN_revoke_IT;
    }

    public String getHALOFN_revoke_PROD() {
        return HALOFN_revoke_PROD;
    }

    public String getHALOC_revoke_CT() {
        return HALOC_revoke_CT;
    }

    public String getHALOC_revoke_IT() {
        return HALOC_revoke_IT;
    }

    public String getHALOC_revoke_DEV() {
        return HALOC_revoke_DEV;
    }

    public String getHALOC_revoke_PREPROD() {
        return HALOC_revoke_PREPROD;
    }

    public String getHALOC_revoke_PROD() {
        return HALOC_revoke_PROD;
    }

    public String getHALOFN_revoke_AT_CT() {
        return HALOFN_revoke_AT_CT;
    }

    public String getHALOFN_revoke_AT_IT() {
        return HALOFN_revoke_AT_IT;
    }

    public String getHALOFN_revoke_AT_PROD() {
        return HALOFN_revoke_AT_PROD;
    }

    /**
     * getCCID_logout_POC is the only getter with a POC suffix.
     */
    public String getCCID_logout_CT() {
        return CCID_logout_CT;
    }

    public String getCCID_logout_POC() {
        return CCID_logout_POC;
    }

    public String getHALOFN_LogOut_CT() {
        return HALOFN_LogOut_CT;
    }

    public String getHALOFN_LogOut_IT() {
        return HALOFN_LogOut_IT;
    }

    public String getHALOFN_LogOut_PROD() {
        return HALOFN_LogOut_PROD;
    }

    public String getCCID_FQDN_credential_Pin_CT() {
        return CCID_FQDN_credential_Pin_CT;
    }

    public String getCCID_FQDN_credential_Pin_IT() {
        return CCID_FQDN_credential_Pin_IT;
    }

    public String getHALOFN_UpdatePin_CT() {
        return HALOFN_UpdatePin_CT;
    }

    public String getHALOFN_UpdatePin_IT() {
        return HALOFN_UpdatePin_IT;
    }

    public String getHALOFN_UpdatePin_PROD() {
        return HALOFN_UpdatePin_PROD;
    }

    public String getCCID_FQDN_registration_CT() {
        return CCID_FQDN_registration_CT;
    }

    public String getCCID_FQDN_registration_IT() {
        return CCID_FQDN_registration_IT;
    }

    public String getHALOFN_registration_CT() {
        return HALOFN_registration_CT;
    }

    public String getHALOFN_registration_IT() {
        return HALOFN_registration_IT;
    }

    public String getHALOFN_registration_PROD() {
        return HALOFN_registration_PROD;
    }

    public String getHALOE_registration_CT() {
        return HALOE_registration_CT;
    }

    public String getHALOE_registration_ST() {
        return HALOE_registration_ST;
    }

    public String getHALOE_registration_DEV3() {
        return HALOE_registration_DEV3;
    }

    public String getHALOE_registration_PROD() {
        return HALOE_registration_PROD;
    }

    /**
     * Token getters follow declaration order, so the CCID and HALOC ST forms appear further down
     * as getCCID_token_ST and getHALOC_token_ST.
     */
    public String getCCID_token_CT() {
        return CCID_token_CT;
    }

    public String getCCID_token_IT() {
        return CCID_token_IT;
    }

    public String getHALOFN_token_CT() {
        return HALOFN_token_CT;
    }

    public String getHALOFN_token_IT() {
        return HALOFN_token_IT;
    }

    public String getHALOFN_token_PROD() {
        return HALOFN_token_PROD;
    }

    public String getHALOE_token_CT() {
        return HALOE_token_CT;
    }

    public String getHALOE_token_ST() {
        return HALOE_token_ST;
    }

    public String getHALOE_token_DEV3() {
        return HALOE_token_DEV3;
    }

    public String getHALOE_token_PROD() {
        return HALOE_token_PROD;
    }

    public String getHALOC_token_CT() {
        return HALOC_token_CT;
    }

    public String getHALOC_token_IT() {
        return HALOC_token_IT;
    }

    public String getHALOC_token_DEV() {
        return HALOC_token_DEV;
    }

    public String getHALOC_token_PREPROD() {
        return HALOC_token_PREPROD;
    }

    public String getHALOC_token_PROD() {
        return HALOC_token_PROD;
    }

    public String getCCID_token_ST() {
        return CCID_token_ST;
    }

    public String getHALOC_token_ST() {
        return HALOC_token_ST;
    }

    /**
     * CCID authorize has this IT getter and no other.
     */
    public String getCCID_authorize_IT() {
        return CCID_authorize_IT;
    }

    public String getHALOFN_authorize_CT() {
        return HALOFN_authorize_CT;
    }

    public String getHALOFN_authorize_IT() {
        return HALOFN_authorize_IT;
    }

    public String getHALOFN_authorize_PROD() {
        return HALOFN_authorize_PROD;
    }

    public String getHALOFN_IDPs_GetConfig_CT() {
        return HALOFN_IDPs_GetConfig_CT;
    }

    public String getHALOFN_IDPs_GetConfig_IT() {
        return HALOFN_IDPs_GetConfig_IT;
    }

    public String getHALOFN_IDPs_GetConfig_PROD() {
        return HALOFN_IDPs_GetConfig_PROD;
    }

    /**
     * getCCID_userinfo_IT is the only CCID user-info getter.
     */
    public String getCCID_userinfo_IT() {
        return CCID_userinfo_IT;
    }

    public String getHALOFN_userinfo_CT() {
        return HALOFN_userinfo_CT;
    }

    public String getHALOFN_userinfo_IT() {
        return HALOFN_userinfo_IT;
    }

    public String getHALOFN_userinfo_PROD() {
        return HALOFN_userinfo_PROD;
    }

    /**
     * Pending push getters follow the declaration order CT, PROD, ST, DEV3.
     */
    public String getHALOE_pendingPush_CT() {
        return HALOE_pendingPush_CT;
    }

    public String getHALOE_pendingPush_PROD() {
        return HALOE_pendingPush_PROD;
    }

    public String getHALOE_pendingPush_ST() {
        return HALOE_pendingPush_ST;
    }

    public String getHALOE_pendingPush_DEV3() {
        return HALOE_pendingPush_DEV3;
    }

    /**
     * HALOFN registerSFDevice has CT and PROD getters only, with no IT.
     */
    public String getHALOFN_registerSFDevice_CT() {
        return HALOFN_registerSFDevice_CT;
    }

    public String getHALOFN_registerSFDevice_PROD() {
        return HALOFN_registerSFDevice_PROD;
    }

    /**
     * The underscore after get comes from the empty project part of the field name.
     */
    public String get_SnapApi_PROD() {
        return _SnapApi_PROD;
    }

    public String get_SnapApi_CT() {
        return _SnapApi_CT;
    }

    public String getHALOE_certEapAuth_CT() {
        return HALOE_certEapAuth_CT;
    }

    public String getHALOE_certEapAuth_ST() {
        return HALOE_certEapAuth_ST;
    }

    public String getHALOE_certEapAuth_DEV3() {
        return HALOE_certEapAuth_DEV3;
    }

    public String getHALOE_certEapAuth_PROD() {
        return HALOE_certEapAuth_PROD;
    }

    public String getHALOE_certAuth_CT() {
        return HALOE_certAuth_CT;
    }

    public String getHALOE_certAuth_ST() {
        return HALOE_certAuth_ST;
    }

    public String getHALOE_certAuth_DEV3() {
        return HALOE_certAuth_DEV3;
    }

    public String getHALOE_certAuth_PROD() {
        return HALOE_certAuth_PROD;
    }

    public String getHALOE_certAuthAccessToken_CT() {
        return HALOE_certAuthAccessToken_CT;
    }

    public String getHALOE_certAuthAccessToken_ST() {
        return HALOE_certAuthAccessToken_ST;
    }

    public String getHALOE_certAuthAccessToken_DEV3() {
        return HALOE_certAuthAccessToken_DEV3;
    }

    public String getHALOE_certAuthAccessToken_PROD() {
        return HALOE_certAuthAccessToken_PROD;
    }

    /**
     * No getHALOE_updatePin_DEV3 exists, so DEV3 has no HALOE PIN-update endpoint here.
     */
    public String getHALOE_updatePin_CT() {
        return HALOE_updatePin_CT;
    }

    public String getHALOE_updatePin_ST() {
        return HALOE_updatePin_ST;
    }

    public String getHALOE_updatePin_PROD() {
        return HALOE_updatePin_PROD;
    }
}
