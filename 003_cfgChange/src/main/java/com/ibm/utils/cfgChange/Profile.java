package com.ibm.utils.cfgChange;

//A profile listed in the profile registry: its name and path

public class Profile {
	
	private String profileName = "";
	private String profilePath = "";

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public void setProfilePath(String profilePath) {
		this.profilePath = profilePath;
	}

	public String getProfileName() {
		return profileName;
	}

	public String getProfilePath() {
		return profilePath;
	}

	//Less than, equal to or greater than zero as this profile's name sorts before, with or after the other's
	public int compareByName(Profile other) {
		return profileName.compareTo(other.getProfileName());
	}
}
