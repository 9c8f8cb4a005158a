/*
 * Collects the key strings for the login screen in one place so that every user of a key refers to
 * the same spelling; it holds only constants and no behaviour.
 */
package com.galdaro.visor.web;

public class TemplateKeys {
    /**
     * Login keys
     */
    public static final String KEY_IS_DIALOG = "isDialog";
    public static final String KEY_IS_ANDROID = "isAndroid";
    public static final String KEY_TEXT_HINT_USER = "textHintUser";
    public static final String KEY_TEXT_HINT_PASSWORD = "textHintPassword";
    public static final String KEY_TEXT_USERNAME = "textUserName";
    public static final String KEY_SHOW_LOGIN_VIEW = "showLoginView";
    public static final String KEY_SHOW_LOGOUT_VIEW = "showLogoutView";
    public static final String KEY_TEXT_BUTTON_LOGIN = "textButtonLogin";
    /**
     * The value drops the Label part of the constant name, so the string cannot be derived from
     * the constant name.
     */
    public static final String KEY_TEXT_LABEL_DONT_SHOW = "textDontShow";
    public static final String KEY_TEXT_BUTTON_SIGNUP = "textButtonSignUp";
    public static final String KEY_TEXT_BUTTON_VALIDATE_CODE = "textButtonValidateCode";
    public static final String KEY_TEXT_HINT_PROMO_CODE = "textHintPromoCode";
    public static final String KEY_TEXT_LABEL_TITLE = "textLabelTitle";
    /**
     * Unlike most keys here, the value has no text prefix.
     */
    public static final String KEY_TEXT_LABEL_CUSTOM_LOGIN_MESSAGE = "customLoginMessage";
    public static final String KEY_TEXT_BUTTON_LOGOUT = "textButtonLogout";
    public static final String KEY_TEXT_BUTTON_PROMO = "textButtonPromo";
    /**
     * The value names a URL rather than display text, unlike the neighbouring text keys.
     */
    public static final String KEY_SIGNUP_URL = "signupUrl";
}
