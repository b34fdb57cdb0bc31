package com.renvitec.doctor.views.account.register;

/**
 * The verification screen, as AuthenticationPresenter reports to it.
 */
public interface RegisterView {
    /**
     * The ID number and photo were accepted for review.
     */
    void onVerified();
}
