package com.obsalia.utils;

/**
 * 输入框样式
 * 
 * 
 */
public enum PasswordType {
    /**
     * Chooses how the password input field shows and accepts characters.
     */
    NUMBER, // 数字文本
    TEXT, // 密文文本
    TEXTVISIBLE, // 明文文本
    TEXTWEB; // 网页密码输入框样式
}
