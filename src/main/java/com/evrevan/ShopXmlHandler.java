/*
 * SAX content handler that turns item elements into ShopItem objects added to the caller's list.
 * startElement records the current element name and creates a new item when an item element opens.
 * characters copies the text of known child elements into that item, parsing the numeric ones.
 * endElement clears the element name and appends the item when the item element closes. The list
 * belongs to ShopListLoader, which reads it after parse returns.
 */
package com.evrevan;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.h.Log;

public final class ShopXmlHandler extends DefaultHandler {
    private List<ShopItem> items;
    private ShopItem currentItem;
    /**
     * Local name of the element whose text is being read; endElement resets it so text between
     * elements matches no branch in characters.
     */
    String currentElement;

    public ShopXmlHandler(List<ShopItem> items) {
        super();
        this.items = items;
    }
    
    /**
     * Dispatches on currentElement. Numeric fields are parsed as long and then narrowed by a cast,
     * so a prize of 70000 becomes (short) 70000 = 4464, and text that is not a number throws
     * NumberFormatException out of the parse.
     */
    public final void characters(char[] chars, int start, int length) {
        if (currentElement.equals("itemid"))
            currentItem.itemId = new String(chars, start, length);

        else if (currentElement.equals("itemname"))
            currentItem.itemName = new String(chars, start, length);

        else if (currentElement.equals("itemtype"))
            currentItem.itemType = (byte) Long.parseLong(new String(chars,
                    start, length));

        else if (currentElement.equals("prize"))
            currentItem.prize = (short) Long.parseLong(new String(chars, start,
                    length));

        else if (currentElement.equals("desc"))
            currentItem.desc = new String(chars, start, length);

        else if (currentElement.equals("saletype"))
            currentItem.saleType = (byte) Long.parseLong(new String(chars,
                    start, length));

        else if (currentElement.equals("functype"))
            currentItem.funcType = (byte) Long.parseLong(new String(chars,
                    start, length));

        else if (currentElement.equals("picid"))
            currentItem.picId = (short) Long.parseLong(new String(chars, start,
                    length));
    }
    
    public final void endDocument() {
        Log.log("MyContentHandler````````end print````````");
        // Runs once parsing has finished, when every item has already been added, and logs the
        // full list.
        for (byte i = 0; i < items.size(); i++) {
            Log.log("MyContentHandler tShopLists[" + i + "].itemid = "
                    + (items.get(i)).itemId);
            Log.log("MyContentHandler tShopLists[" + i + "].itemname = "
                    + (items.get(i)).itemName);
            Log.log("MyContentHandler tShopLists[" + i + "].itemtype = "
                    + (items.get(i)).itemType);
            Log.log("MyContentHandler tShopLists[" + i + "].prize = "
                    + (items.get(i)).prize);
            Log.log("MyContentHandler tShopLists[" + i + "].desc = "
                    + (items.get(i)).desc);
            Log.log("MyContentHandler tShopLists[" + i + "].saletype = "
                    + (items.get(i)).saleType);
            Log.log("MyContentHandler tShopLists[" + i + "].functype = "
                    + (items.get(i)).funcType);
            Log.log("MyContentHandler tShopLists[" + i + "].picid = "
                    + (items.get(i)).picId);
        }
        Log.log("MyContentHandler````````end````````");
    }
    
	public final void endElement(String uri, String localName, String qName) {
		// Cleared first so whitespace after this end tag, such as the newline before the next
		// sibling, falls through every branch in characters.
		currentElement = "";
		if (localName.equals("item")) {
			Log.log("MyContentHandler name: " 		+ currentItem.itemName);
			Log.log("MyContentHandler itemid: " 	+ currentItem.itemId);
			Log.log("MyContentHandler itemtype: " 	+ currentItem.itemType);
			Log.log("MyContentHandler prize: " 		+ currentItem.prize);
			Log.log("MyContentHandler desc: " 		+ currentItem.desc);
			Log.log("MyContentHandler saletype: " 	+ currentItem.saleType);
			Log.log("MyContentHandler functype: " 	+ currentItem.funcType);
			Log.log("MyContentHandler picid: " 		+ currentItem.picId);
			// The finished item is appended here, once per closing item tag; startElement makes a
			// fresh object for the next item, so list entries are distinct objects.
			items.add(currentItem);
		}
	}
    
    public final void startDocument() {
        Log.log("MyContentHandler````````begin````````");
    }
    
    public final void startElement(String uri, String localName,
            String qName, Attributes attributes) {
        currentElement = localName;
        // Only an item element creates a new ShopItem; its attributes are logged but not stored on
        // the item.
        if (localName.equals("item")) {
            currentItem = new ShopItem();
            for (int i = 0; i < attributes.getLength(); i++)
                Log.log("MyContentHandler @@@" + attributes.getLocalName(i)
                        + "=" + attributes.getValue(i));
        }
    }
}
