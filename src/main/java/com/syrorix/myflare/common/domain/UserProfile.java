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
	   * Fields that are null or empty are left out. beaconLocation goes through xmlEncode and is
	   * written even when it is empty.
	   */
	  public void appendXML(StringBuilder  sbuf) {

			if (beaconLocation != null) {
				sbuf.append("<beaconLocation>");
				xmlEncode(sbuf, beaconLocation);
				sbuf.append("</beaconLocation>");
			}

			if (name != null && name.length() > 0) {
				sbuf.append("<nm>");
				sbuf.append(name);
				sbuf.append("</nm>");
			}

			if (email != null && email.length() > 0) {
				sbuf.append("<email>");
				sbuf.append(email);
				sbuf.append("</email>");
			}

			if (dob != null && dob.length() > 0) {
				sbuf.append("<dob>");
				sbuf.append(dob);
				sbuf.append("</dob>");
			}

			// Feet and inches share one element. heightFt 5 and heightIn 10 give <height>5 ft. 10
			// in.</height>. A null heightIn gives <height>5</height>.
			if (heightFt != null && heightFt.length() > 0) {
				sbuf.append("<height>");
				sbuf.append(heightFt);
				if (heightIn != null) {
					sbuf.append(" ft. ");
					sbuf.append(heightIn);
					sbuf.append(" in.");
				}
				sbuf.append("</height>");
			}

			if (weight != null && weight.length() > 0) {
				sbuf.append("<weight>");
				sbuf.append(weight);
				sbuf.append("</weight>");
			}

			if (allergies != null && allergies.length() > 0) {
				sbuf.append("<allergy>");
				sbuf.append(allergies);
				sbuf.append("</allergy>");
			}

			if (medicalConditions != null && medicalConditions.length() > 0) {
				sbuf.append("<medc>");
				sbuf.append(medicalConditions);
				sbuf.append("</medc>");
			}

			if (medications != null && medications.length() > 0) {
				sbuf.append("<meds>");
				sbuf.append(medications);
				sbuf.append("</meds>");
			}


		}	  
}
