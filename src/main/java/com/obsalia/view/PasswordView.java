/*
 * Contract for a password widget: set, read and clear its text, toggle or set visibility, pick a
 * PasswordType, and register a change listener.
 */
package com.obsalia.view;

import com.obsalia.utils.GridPasswordView;
import com.obsalia.utils.PasswordType;

public interface PasswordView {

    void togglePasswordVisibility();

    void setPasswordVisibility(boolean visible);

    void setPassword(String password);

    String getPassWord();

    void clearPassword();

    void setPasswordType(PasswordType passwordType);

    void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener onPasswordChangedListener);
}
