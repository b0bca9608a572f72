/*
 * SAX handler that turns the ad-list XML into ImageAdEntity objects plus a motion id and interval.
 * Text from characters builds up in charBuffer; endElement reads it by element name and fills the
 * current entity. On the end of an ad element it appends that entity to ads and starts a new one.
 * One static instance is reused for every parse.
 */
package jp.gardetia.adroute.util;

import java.util.ArrayList;

import jp.gardetia.adroute.entity.ImageAdEntity;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AdInfoParser  extends DefaultHandler {
	/**
	 * The defaults 15 and 1 hold until a response has sec or motion_id elements; because the
	 * instance is shared, later responses without them keep the last parsed values.
	 */
	private int sec = 15;	// 広告Webサーバからの「広告の表示頻度」の情報を受け取る。
	private int motionId = 1;	
	private ArrayList<ImageAdEntity> ads = new ArrayList<ImageAdEntity>();
	
	/**
	 * The ad being filled; values from id, resource_url, click_url and imp_url land here until its
	 * ad element closes.
	 */
	private ImageAdEntity imageAdEntity = new ImageAdEntity();
	
	// 記録用
	private StringBuffer charBuffer = new StringBuffer();	// パース中の値を記録

	private static final AdInfoParser adInfoParser;
	static {			
		adInfoParser = new AdInfoParser();
	}
	private AdInfoParser() {		
	}
	
	/**
	 * Returns the same instance every time, so two parses must not run at once.
	 */
	public static AdInfoParser newInstance() {
		return adInfoParser;
	}
		
	@Override
	public void startDocument(){	
		// Only the list is reset; imageAdEntity, charBuffer, sec and motionId carry over from the
		// last parse.
		ads = new ArrayList<ImageAdEntity>();	// 前回の応答の広告を持ち越さない
	}	
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attrs){
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) {				
		// Holds all text since the previous end tag, trimmed, so "<sec>\n 20 \n</sec>" yields
		// "20".
		String tagValStr = charBuffer.toString().trim();
		Boolean isValid = true;
		if (tagValStr == null) { isValid = false; }
		else if (qName.equals("motion_id")) { motionId = Integer.parseInt(tagValStr.replaceAll("[^0-9.]",""));	}
		else if (qName.equals("sec")) { sec = Integer.parseInt(tagValStr.replaceAll("[^0-9.]",""));	}
		else if (qName.equals("id")) {
			// Like motion_id and sec above, the text is cut down to digits and dots before
			// parsing, so "20s" gives 20.
			imageAdEntity.setAdId(Integer.parseInt(tagValStr.replaceAll("[^0-9.]","")));
		}
		else if (qName.equals("resource_url")) { imageAdEntity.setResourceUrl(tagValStr); }
		else if (qName.equals("click_url")) { imageAdEntity.setClickUrl(tagValStr); }
		else if (qName.equals("imp_url")) { imageAdEntity.setImpUrl(tagValStr); }

    	// Elements are matched by qName without namespaces; an ad's child elements must come
    	// before its closing tag to be in the added entity.
    	if (qName.equals("ad") && isValid) {
    		ads.add(imageAdEntity);
    		imageAdEntity = new ImageAdEntity(); 
    	}
    	
    	// Reset after every end tag so each element sees only the text after the previous end tag.
    	charBuffer = new StringBuffer();
	}	

	@Override
	public void endDocument() {

	}

	@Override
	public void characters(char[] ch, int start, int length){		
		String str = new String(ch, start,length);
		
		if(str.length()==0){	// 空の場合			
			// 何もしない
		}else{ 
			// パース値の格納
			charBuffer.append(str);
		}
	}  

	public int getSec(){
		return this.sec;
	}	
	
	public int getMotionId(){
		return this.motionId;
	}		
	
	public ArrayList<ImageAdEntity> getAds(){
		return this.ads;
	}		
}
