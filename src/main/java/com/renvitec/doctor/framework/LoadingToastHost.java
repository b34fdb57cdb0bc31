package com.renvitec.doctor.framework;

import com.lorritor.support.rxintegration.mvp.RxViewInterface;

/**
 * A screen that shows typed toasts and a loading dialog (RxViewInterface's three methods).
 */
public interface LoadingToastHost extends RxViewInterface {
}
