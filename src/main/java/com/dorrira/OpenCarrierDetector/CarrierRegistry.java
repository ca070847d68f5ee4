/*
 * Fills a public list, once when the class loads, with one row per six-digit mobile network code;
 * each row keeps the full code, its three-digit country part, the rest, the country and the
 * operator name.
 */
package com.dorrira.OpenCarrierDetector;

import java.util.LinkedList;

/**
 * The MCC/MNC table CarrierLookup searches: one row per six-digit code, with the operator name
 * that names the carrier.
 */
public final class CarrierRegistry
{
  /**
   * Static initialisers run in source order, so this list must be created above the block that
   * adds to it, or the first add would meet null; rows keep the order they are added in.
   */
  public static final LinkedList<CarrierDesc> carriers = new LinkedList<CarrierDesc>();

  static
  {
    add("310030", "United States", "AT&T Mobility");
    add("310070", "United States", "AT&T Mobility");
    add("310150", "United States", "AT&T Mobility");
    add("310170", "United States", "AT&T Mobility");
    add("310280", "United States", "AT&T Mobility");
    add("310380", "United States", "AT&T Mobility");
    add("310410", "United States", "AT&T Mobility");
    add("310560", "United States", "AT&T Mobility");
    add("310680", "United States", "AT&T Mobility");
    add("311180", "United States", "AT&T Mobility");
    add("313100", "United States", "AT&T FIRST Network");
    add("313110", "United States", "AT&T FirstNet Lab");
    add("310004", "United States", "Verizon Wireless");
    add("310012", "United States", "Verizon Wireless");
    add("311480", "United States", "Verizon Wireless");
    add("310160", "United States", "T-Mobile USA");
    add("310260", "United States", "T-Mobile USA");
    add("310120", "United States", "Sprint");
    add("312530", "United States", "Sprint");
    add("460000", "China", "China Mobile");
    add("460002", "China", "China Mobile");
    add("460007", "China", "China Mobile");
    add("460001", "China", "China Unicom");
    add("460006", "China", "China Unicom");
    add("460003", "China", "China Telecom");
    add("460011", "China", "China Telecom");
  }

  private CarrierRegistry()
  {
  }

  private static void add(String mccmnc, String country, String networkOperator)
  {
    // The first three digits are the country code and the rest the network code: "460011" gives
    // "460" and "011", and a five-digit code would give a two-digit network part.
    carriers.add(new CarrierDesc(mccmnc, mccmnc.substring(0, 3), mccmnc.substring(3), country, networkOperator));
  }
}
