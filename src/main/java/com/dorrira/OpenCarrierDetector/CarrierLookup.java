package com.dorrira.OpenCarrierDetector;

public final class CarrierLookup
{
  /**
   * This field holds the result of the latest call. If no row matches, or the matching row's
   * operator names no known carrier, that result is null.
   */
  public Carrier currentCarrier = null;

  /**
   * Returns the carrier whose name appears in the operator text of the first registry row with
   * this code (five-digit codes are padded to six, as the registry holds them).
   */
  public final Carrier findCarrier(String mccMnc)
  {
    // A five-character code (two-digit MNC) is looked up as the registry writes it, with the MNC
    // padded to three digits: "46000" becomes "460000". Any other length but six is rejected.
    if (("".equals(mccMnc)) || (mccMnc == null))
      throw new IllegalArgumentException("MCcMNc is null!");
    if (mccMnc.length() == 5)
      mccMnc = mccMnc.substring(0, 3) + "0" + mccMnc.substring(3);
    if (mccMnc.length() != 6)
      throw new IllegalArgumentException("length of MCcMNc must be 6!");
    this.currentCarrier = null;
    for (CarrierDesc desc : CarrierRegistry.carriers)
    {
      if (desc.mccmnc.equals(mccMnc))
      {
        // later matches in this order override earlier ones
        if (desc.networkOperator.contains(Carrier.US_ATT.getValue()))
          this.currentCarrier = Carrier.US_ATT;
        if (desc.networkOperator.contains(Carrier.US_Verizon.getValue()))
          this.currentCarrier = Carrier.US_Verizon;
        if (desc.networkOperator.contains(Carrier.US_TMobile.getValue()))
          this.currentCarrier = Carrier.US_TMobile;
        if (desc.networkOperator.contains(Carrier.US_Sprint.getValue()))
          this.currentCarrier = Carrier.US_Sprint;
        if (desc.networkOperator.contains(Carrier.US_FirstNet.getValue()))
          this.currentCarrier = Carrier.US_FirstNet;
        if (desc.networkOperator.contains(Carrier.US_FirstNetLab.getValue()))
          this.currentCarrier = Carrier.US_FirstNetLab;
        if (desc.networkOperator.contains(Carrier.CN_Mobile.getValue()))
          this.currentCarrier = Carrier.CN_Mobile;
        if (desc.networkOperator.contains(Carrier.CN_Telecom.getValue()))
          this.currentCarrier = Carrier.CN_Telecom;
        if (desc.networkOperator.contains(Carrier.CN_Unicom.getValue()))
          this.currentCarrier = Carrier.CN_Unicom;
        // Only the first row with this code is used, so later rows with the same code are never
        // checked.
        break;
      }
    }
    return this.currentCarrier;
  }
}
