package com.telletor.tydom.app.settings;

import android.graphics.drawable.Drawable;

import com.telletor.tydom.app.catalog.data.Product;

/**
 * Define a Ui item
 * Use for settings menu
 * Can be a section or a product
 */
public class ProductsListItem {

	/** Defines a section. */
	static final int TYPE_SECTION = 0;
	/** Defines a product. */
	static final int TYPE_ITEM = 2;
	/** Defines a product followed by a separator. */
	static final int TYPE_ITEM_SEPARATOR = 3;
	/**
	 * The fragment uses top separators as dividers: one before each group and one after the last
	 * group. No type uses the value 1.
	 */
	static final int TYPE_ITEM_TOP_SEPARATOR = 4;
	static final int TYPE_ITEM_WITH_ARROW = 5;


	//product name
	private String _text;
	//picto image for products
	private Drawable _image;
	//Item type
	private int _type;
	//associated product
	private Product _product;

	/**
	 * Each constructor sets only its own fields. A text item has no image, a drawable item has no
	 * text, and a type-only item has null text, image and product.
	 */
	public ProductsListItem(String text, int type, Product product) {
		_text = text;
		_type = type;
		_product = product;
	}

	public ProductsListItem(Drawable drawable, int type, Product product) {
		_image = drawable;
		_type = type;
		_product = product;
	}

	public ProductsListItem(int type) {
		_type = type;
	}

	/**
	 * Gets name of the item to show
	 *
	 * @return the text
	 */
	public String getText() {
		return _text;
	}

	/**
	 * Gets image of the item to show
	 *
	 * @return the image
	 */
	public Drawable getImage() {
		return _image;
	}

	/**
	 * Gets product.
	 *
	 * @return the product
	 */
	public Product getProduct() {
		return _product;
	}

	/**
	 * Gets type of the item to show (SECTION, NORMAL ITEM,...)
	 *
	 * @return the type
	 */
	public int getType() {
		return _type;
	}
}
