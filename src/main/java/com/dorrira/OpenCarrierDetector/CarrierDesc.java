/*
 * One registry row for a mobile network: the combined MCC+MNC code, its two parts, the country and
 * the operator description, all as public mutable strings. CarrierLookup matches rows on mccmnc
 * and scans networkOperator.
 */
package com.dorrira.OpenCarrierDetector;

public final class CarrierDesc
{
  public String country;
  public String mcc;
  public String mccmnc;
  public String mnc;
  public String networkOperator;

  /**
   * Parameter order differs from field order: the combined code comes first, then MCC, MNC,
   * country and operator.
   */
  public CarrierDesc(String mccmnc, String mcc, String mnc, String country, String networkOperator)
  {
    this.mccmnc = mccmnc;
    this.mcc = mcc;
    this.mnc = mnc;
    this.country = country;
    this.networkOperator = networkOperator;
  }

  /**
   * Labels each field in upper case, for example MCCMNC=..., in constructor order.
   */
  @Override
  public final String toString()
  {
    StringBuilder builder = new StringBuilder("CarrierDesc{MCCMNC=");
    builder.append(this.mccmnc);
    builder.append(", MCC=");
    builder.append(this.mcc);
    builder.append(", MNC=");
    builder.append(this.mnc);
    builder.append(", Country=");
    builder.append(this.country);
    builder.append(", NetworkOperator=");
    builder.append(this.networkOperator);
    builder.append('}');
    return builder.toString();
  }
}
