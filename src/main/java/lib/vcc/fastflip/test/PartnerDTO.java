/*
 * Has getters only; Gson fills the private fields from the id, name and logo keys of the partner
 * reply.
 */
package lib.vcc.fastflip.test;

/**
 * News partner site: the source of a CategoryDTO, whose siteName and siteLogo come from it.
 */
public class PartnerDTO {

	private String id;
	private String name;
	private String logo;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}
}
