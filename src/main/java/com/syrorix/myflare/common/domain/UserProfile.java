/*
 * Holds a user's personal and medical profile and writes it as XML elements, escaping each value
 * through the inherited xmlEncode.
 */
package com.syrorix.myflare.common.domain;

public class UserProfile extends DomainObject {
	  public String name;
	  public String email;
	  public String dob;
	  public String heightFt;
	  public String heightIn;
	  public String weight;
	  public String gender;
	  public String allergies;
	  public String medicalConditions;
	  public String medications;
	  
	  public String beaconLocation; // null leaves the field out of the XML
	  
	  /**
	   * Each value goes through xmlEncode. Fields that are null or empty are left out, except
	   * beaconLocation, which is written even when it is empty.
	   */
	  public void appendXML(StringBuilder  sbuf) {

			if (beaconLocation != null) {
				sbuf.append("<beaconLocation>");
				xmlEncode(sbuf, beaconLocation);
				sbuf.append("</beaconLocation>");
			}

			// Several element names differ from the field names (nm, allergy, medc, meds), so
			// renaming a field does not change the XML.
			if (name != null && name.length() > 0) {
				sbuf.append("<nm>");
				xmlEncode(sbuf, name);
				sbuf.append("</nm>");
			}

			if (email != null && email.length() > 0) {
				sbuf.append("<email>");
				xmlEncode(sbuf, email);
				sbuf.append("</email>");
			}

			// The date of birth is copied as text, with no date parsing or formatting.
			if (dob != null && dob.length() > 0) {
				sbuf.append("<dob>");
				xmlEncode(sbuf, dob);
				sbuf.append("</dob>");
			}

			// Feet and inches share one element: heightFt "5" and heightIn "10" give <height>5 ft.
			// 10 in.</height>. heightIn is added whenever it is non-null, so an empty one gives "5
			// ft.  in.".
			if (heightFt != null && heightFt.length() > 0) {
				sbuf.append("<height>");
				xmlEncode(sbuf, heightFt);
				if (heightIn != null) {
					sbuf.append(" ft. ");
					xmlEncode(sbuf, heightIn);
					sbuf.append(" in.");
				}
				sbuf.append("</height>");
			}

			// Weight is written exactly as given, with no unit added.
			if (weight != null && weight.length() > 0) {
				sbuf.append("<weight>");
				xmlEncode(sbuf, weight);
				sbuf.append("</weight>");
			}

			if (allergies != null && allergies.length() > 0) {
				sbuf.append("<allergy>");
				xmlEncode(sbuf, allergies);
				sbuf.append("</allergy>");
			}

			if (medicalConditions != null && medicalConditions.length() > 0) {
				sbuf.append("<medc>");
				xmlEncode(sbuf, medicalConditions);
				sbuf.append("</medc>");
			}

			if (medications != null && medications.length() > 0) {
				sbuf.append("<meds>");
				xmlEncode(sbuf, medications);
				sbuf.append("</meds>");
			}


		}	  
}
