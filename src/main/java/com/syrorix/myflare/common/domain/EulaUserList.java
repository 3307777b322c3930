/*
 * Wraps a list of EulaUser records in one domain object.
 */
package com.syrorix.myflare.common.domain;

import java.util.ArrayList;

public class EulaUserList extends DomainObject{
	  public ArrayList<EulaUser> users;
}
