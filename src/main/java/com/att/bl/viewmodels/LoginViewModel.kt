/*
 * Starts login work on background coroutines and reports outcomes through LiveData. The
 * authentication and token requests first reset the stored login error code to 0 and hand their
 * coroutine scope to the application object.
 */
package com.att.bl.viewmodels

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.att.bl.providers.ProviderRegistry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginViewModel : ViewModel() {

    /**
     * The !! makes construction fail if no login handler is registered.
     */
    private val halocSdkLoginHandler =
        ProviderRegistry.loginProvider.value!!
    private val metaswitchSettings = ProviderRegistry.metaswitchProvider.value
    private val encoreApplication =
        ProviderRegistry.applicationProvider.value

    val internetConnectionValid = MutableLiveData<Boolean>()
    val loggedIn = MutableLiveData<Boolean>()

    /**
     * No result is posted here; in this class, loggedIn is set only by notifyGetNewPatToken.
     */
    fun notifyLoginWithHalocSdk(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            // The application keeps the scope of the running login
            encoreApplication.lock = this
            metaswitchSettings.putValue(0, "loginStatusErrCode")
            halocSdkLoginHandler.sendAuthenticationRequest(context)
        }
    }

    fun notifyGetNewPatToken() {
        viewModelScope.launch(Dispatchers.IO) {
            encoreApplication.lock = this
            metaswitchSettings.putValue(0, "loginStatusErrCode")
            // The token request's Boolean result becomes loggedIn, posted because this runs off
            // the main thread.
            loggedIn.postValue(halocSdkLoginHandler.requestPatToken())
        }
    }

    fun notifyInternetConnectionCheck() {
        viewModelScope.launch(Dispatchers.IO) {
            val isInternetValid = halocSdkLoginHandler.validateInternetConnection()
            // postValue is needed because the check runs on an IO thread.
            internetConnectionValid.postValue(isInternetValid)
        }
    }
}
