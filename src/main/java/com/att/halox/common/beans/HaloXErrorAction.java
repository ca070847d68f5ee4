/*
 * Pairs a list of error numbers, held as strings, with one ErrorProceedAction; HaloAppInfor
 * carries one of these as its error action.
 */
package com.att.halox.common.beans;

/**
 * This Bean represents the App level error actions.
 */
public class HaloXErrorAction
{
	private String[] errorNumbers;
	private ErrorProceedAction proceedAction;

	/**
	 * Stores the given array itself rather than a copy, so later changes the caller makes to it
	 * show up here; the setter behaves the same way.
	 */
	public HaloXErrorAction(String[] errorNumbers,ErrorProceedAction proceedAction)
	{
		this.errorNumbers = errorNumbers;
		this.proceedAction = proceedAction;
	}

	public String[] getErrorNumbers()
	{
		return errorNumbers;
	}

	public ErrorProceedAction getProceedAction()
	{
		return proceedAction;
	}

	public void setErrorNumbers(String[] errorNumbers)
	{
		this.errorNumbers = errorNumbers;
	}

	public void setProceedAction(ErrorProceedAction proceedAction)
	{
		this.proceedAction = proceedAction;
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder("HaloXErrorAction{");
		sb.append("errorNumbers=").append(errorNumbers);
		sb.append(", proceedAction=").append(proceedAction);
		sb.append('}');
		return sb.toString();
	}
}
