package com.att.halox.common.conf;

import com.att.halox.common.beans.HaloEuserInfor;

/**
 * Told what HaloXUtils finds about the user's client certificate.
 */
public interface API4HaloE {
    void isCertificateValid(boolean valid);

    void isCertificateInstalled(boolean installed);

    void loadUserInforFromCert(HaloEuserInfor userInfor);
}
