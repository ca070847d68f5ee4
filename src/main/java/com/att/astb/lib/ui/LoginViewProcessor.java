package com.att.astb.lib.ui;

import android.os.Bundle;
import android.view.View;

import com.att.astb.lib.comm.util.handler.AttLoginListener;
import com.att.astb.lib.comm.util.handler.ForgetListener;
import com.att.astb.lib.comm.util.handler.RegisterListener;

/**
 * Lets a client application embed the SDK login view, attach its own listeners and get at the
 * login button and loading views.
 */
public interface LoginViewProcessor {

	/**
	 * This API is to set login listener on the provided layout View that gives user the ability to listen to the login button click in order to initiate the login process
	 * 
	 * @param attLoginListner -  AttLoginListener
	 */
	void setAttLoginListner(AttLoginListener attLoginListner);
	
	/**
	 * This API is to set registration listener on the provided layout View that gives user the ability to listen to the registration button click
	 * 
	 * @param registrationListener - RegisterListener
	 */
	void setRegistrationListener(RegisterListener registrationListener);
	
	/**
	 * This API is to set forget listener on the provided layout View that gives user the ability to listen to the forget username/password button click
	 * 
	 * @param forgetListener - ForgetListener
	 */
	void setForgetListener(ForgetListener forgetListener);
	
	/**
	 * This API would be called to facilitate user to get the login view in order to use it in client application
	 * 
		 * @return View 
	 */
	View getLoginView();
	
	/**
	 * This API would be called to facilitate user to get the login button view that is being used in login view in order to use it in client application
	 * 
	 * @return View 
	 */	
	View getLoginButton();
	
	/**
	 * This API would be called to facilitate user to get the loading message view in order to use it in client application
	 * 
	 * @return View 
	 */
	View getLoadingView();
	
	/**
	 * Fills the user ID field with the given ID before the user types.
	 */
	void userIdPrePopulate(String uid);
	
	/**
	 * This API would set the login message to show to user on top of the login view
	 * 
	 */
	void setDisplayMessage();
    
    /**
     * Saves the view's state into the given Bundle so it can be brought back after recreation.
     */
    void onSaveSomeState(Bundle outState);
    
    /**
     * Restores state from a Bundle that onSaveSomeState filled.
     */
    void onRestoreSomeState(Bundle savedInstanceState);
    
    /**
	 * This API would be responsible to release the view
	 * 
	 */
	public void releaseView();
     
}
