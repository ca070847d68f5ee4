/*
 * Pairs one response key with its string value; both stay null when built through the no-argument
 * constructor.
 */
package com.att.astb.lib.comm.util.beans;

/**
 * This class holds a key with its respective value.
 */
public class ResponseItemBean {

  private String responseKey;
  private String responseValue;

  /**
   * Prints only the key, so the value never appears in this method's output.
   */
  @Override
  public String toString() {
    return "ResponseItemBean{" + "responseKey='" + responseKey + '\'' + '}';
  }

  public ResponseItemBean(String key, String value) {
    responseKey = key;
    responseValue = value;
  }

  public ResponseItemBean() { }

  public String getResponseKey() {
    return responseKey;
  }

  public String getResponseValue() {
    return responseValue;
  }

  public void setResponseKey(String responseKey) {
    this.responseKey = responseKey;
  }

  public void setResponseValue(String responseValue) {
    this.responseValue = responseValue;
  }
}
