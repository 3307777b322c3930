/*
 * Has no members of its own; it only implements AlertAppCommonFilesNServices.
 */
package com.syrorix.myflare.common.utils;

public class WebServiceUtils implements AlertAppCommonFilesNServices
{
}
