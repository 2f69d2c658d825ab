package beltara.api;

public class Msg0506 {
	
	// Member that stores which product is currently licensed.
	private int productID;
	
	/**
	 * The ID is stored as given, with no validation.
	 */
	public Msg0506(int id) {
		productID = id;
	}
	
	/**
	 * Gets the ID of the currently selected product.
	 * @return The product ID.
	 */
	public int getProductID() {
		return productID;
	}
	
	/**
	 *  Sets the product ID
	 * @param id
	 */
	public void setProductID(int id) {
		productID = id;
	}

}
