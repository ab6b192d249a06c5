/*
 * Background thread that downloads the shop XML, retrying while the stream is null, parses it with
 * ShopXmlHandler into a new list and publishes that list to Config.shopItems. A failed download or
 * parse sends what 31, which makes MarketHandler show an error dialog and finish the activity. On
 * success this thread only logs the items; nothing here sends what 30.
 */
package com.evrevan;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.h.BitmapLoader;
import com.h.Config;
import com.h.Log;

final class ShopListLoader extends Thread {

	final UserMarketActivity activity;

	ShopListLoader(UserMarketActivity activity) {
		super();
		this.activity = activity;
	}

	public final void run() {
		InputStream result = BitmapLoader
				.get("http://api.gameshop.example:81/gameshop.xml");
		// Same retry pattern as the order fetch: at most seven GET attempts in total before giving
		// up.
		byte retries = 0;
		while (result == null) { 
			if(retries++>5)break;
			result = BitmapLoader
					.get("http://api.gameshop.example:81/gameshop.xml");
		}
		if (result == null) {
			Log.log("获取商城有效信息失败，请重试！");
			activity.handler.sendEmptyMessage(31);
		} else {
			String resultstr = BitmapLoader.readString(result);
			Log.log("shoplistInit result = " + result);
			Log.log("shoplistInit resultstr = " + resultstr);
			try {

				SAXParserFactory factory = SAXParserFactory.newInstance();
				// Namespace awareness makes the parser fill in localName, which ShopXmlHandler
				// matches on; without it localName can be empty.
				factory.setNamespaceAware(true);
				javax.xml.parsers.SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				// 禁止解析外部实体，解析器不支持时忽略
				try {
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception ignored) {
				}

				List<ShopItem> items = new ArrayList<ShopItem>();
				ShopXmlHandler handler = new ShopXmlHandler(
						items);

				reader.setContentHandler(handler);

				// Parses the string that was already read rather than the stream, so the raw text
				// is also available for the log above.
				reader.parse(new InputSource(new StringReader(resultstr)));
				Config.shopItems = items; // 解析完才公布，PayItemsThread 等它
				Log.log("shoplistInit ShopLists.size() = "
						+ Config.shopItems.size());
				// Logs each published item so the parsed values can be checked against the XML.
				for (byte i = 0; i < Config.shopItems.size(); i++) {
					Log.log("shoplistInit ShopLists[" + i + "].itemid = "
							+ (Config.shopItems.get(i)).itemId);
					Log.log("shoplistInit ShopLists[" + i + "].itemname = "
							+ (Config.shopItems.get(i)).itemName);
					Log.log("shoplistInit ShopLists[" + i + "].itemtype = "
							+ (Config.shopItems.get(i)).itemType);
					Log.log("shoplistInit ShopLists[" + i + "].prize = "
							+ (Config.shopItems.get(i)).prize);
					Log.log("shoplistInit ShopLists[" + i + "].desc = "
							+ (Config.shopItems.get(i)).desc);
					Log.log("shoplistInit ShopLists[" + i + "].saletype = "
							+ (Config.shopItems.get(i)).saleType);
					Log.log("shoplistInit ShopLists[" + i + "].functype = "
							+ (Config.shopItems.get(i)).funcType);
					Log.log("shoplistInit ShopLists[" + i + "].picid = "
							+ (Config.shopItems.get(i)).picId);
				}
				

			} catch (Exception e) {
				// A failure in setup or parsing, including a number that ShopXmlHandler cannot
				// parse, is thrown before Config.shopItems is assigned and is reported as what 31.
				Log.log("Exception in shoplistInit err:" + e.toString());
				e.printStackTrace();
				activity.handler.sendEmptyMessage(31);
			}
		}
	}
}
