/*
 * Fixed set of carriers, each tied to the name text that CarrierLookup searches for inside a
 * registry row's operator description.
 */
package com.dorrira.OpenCarrierDetector;

public enum Carrier
{
  US_ATT("AT&T"),
  US_Verizon("Verizon"),
  US_TMobile("T-Mobile"),
  US_Sprint("Sprint"),
  US_FirstNet("FIRST Network"),
  US_FirstNetLab("FirstNet Lab"),
  CN_Mobile("China Mobile"),
  CN_Telecom("China Telecom"),
  CN_Unicom("China Unicom");

  private final String value;

  private Carrier(String value)
  {
    this.value = value;
  }

  /**
   * The returned text is matched as a substring, so its case and spelling must match the registry
   * text exactly.
   */
  public final String getValue()
  {
    return this.value;
  }
}
