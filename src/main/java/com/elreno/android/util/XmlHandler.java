/*
 * Builds a Template from a template XML document through SAX callbacks: the config block, the book
 * back block, and a list of pages that each hold their objects. startElement opens the model
 * object for a container tag and clears the text buffer, characters gathers leaf text, and
 * endElement parses that text into whichever model object is open, then attaches the object to its
 * parent when its container closes. The scale factor is set when pageheight closes, so sizes read
 * before that stay unscaled and the config block has to come first for scaling to apply. Objects
 * keep both their original ("big") and scaled values. Each cross page takes a deep copy of the
 * previous ordinary page's objects, shifted left by one page width.
 */
package com.elreno.android.util;

import com.elreno.android.model.Arc;
import com.elreno.android.model.BookBack;
import com.elreno.android.model.Config;
import com.elreno.android.model.Page;
import com.elreno.android.model.Point;
import com.elreno.android.model.Template;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlHandler extends DefaultHandler{
	
	/**
	 * Created in startDocument and filled as config, bookback and pages close; getTemplate returns
	 * it once parsing is done.
	 */
	private Template template;
	/**
	 * Set when config opens and cleared when it closes; while it is non-null, leaf tags are read
	 * as config values.
	 */
	private Config config;
	/**
	 * Open only between the bookback tags, and cleared after it is stored in the template.
	 */
	private BookBack bookBack;
	/**
	 * Cover and backcover get their own slots, so at page close they take precedence over page.
	 */
	private Page cover;
	private Page backcover;
	private Page page;
	/**
	 * The object whose leaf tags are being read; it is replaced at each objects start tag and is
	 * not cleared when the objects tag closes.
	 */
	private com.elreno.android.model.Object object;
	
	/**
	 * Pages in document order, handed to the template when pages closes.
	 */
	private List<Page> pages;
	/**
	 * A new list at each page start, which collects that page's objects.
	 */
	private ArrayList<com.elreno.android.model.Object> objects;

	/**
	 * Text of the current leaf element, used by endElement.
	 */
	private String content;
	//交叉页数据
	private ArrayList<com.elreno.android.model.Object> cross ;
	/**缩放比例*/
	private double scale = 1;
	
	/**
	 * 1 when the window is at least as tall as it is wide, 2 otherwise; set when pageheight
	 * closes.
	 */
	private int orientation = 1;
	
	/**窗口横向的值*/
	private double winWidth;
	/**窗口纵向的值*/
	private double winHeight;
	
	/**内页页码*/
	private int pageIndex = 1;
	
	/**
	 * A zero window width or height turns scaling off, leaving scale at 1.
	 */
	public XmlHandler (int winWidth,int winHeight) {
		this.winWidth = winWidth;
		this.winHeight = winHeight;
	}
	 
	public Template getTemplate() {
		return template;
	}
	/**
	 * Each parse starts with a new template, a new page list and an empty cross list.
	 */
	@Override  
	public void startDocument() throws SAXException {  
	    super.startDocument();  
	    System.out.println("----------Start Parse Document----------"); 
	    template = new Template();
	    pages = new ArrayList<Page>();
	    cross = new ArrayList<com.elreno.android.model.Object>();
	}
	
	@Override  
	public void endDocument() throws SAXException { 
	    System.out.println("----------End Parse Document----------");  
	}
	
	@Override  
	public void characters(char[] ch, int start, int length) throws SAXException {  
	    super.characters(ch, start, length);  
	    // A leaf's text can arrive in several characters calls; content collects them from the
	    // tag's start, and endElement reads it when the leaf tag closes.
	    content += new String(ch,start,length); 
	}
	
	@Override  
	public void startElement(String uri, String localName, String qName,  
	        Attributes attributes) throws SAXException {  
	    super.startElement(uri, localName, qName, attributes);
	    // A parser that is not namespace aware leaves localName empty.
	    if(localName.length() == 0) localName = qName;
	    // Clearing the buffer at every start tag means a leaf's content holds only its own text.
	    content = "";
	    if(localName.equals("config")) {
	    	config = new Config();
	    } else if(localName.equals("bookback")) {
	    	bookBack = new BookBack();
	    }
	   
	    //背后贴数据解析
	    if(bookBack !=null && localName.equals("objects")) {
	    	// The book back's type comes from the objects tag's attribute while a bookback is
	    	// open.
	    	bookBack.setType(attributes.getValue("type")); 
	    }
	    // Cover and backcover keep their type as the page type. A cross page or any other page is
	    // numbered at its close instead.
	    if(localName.equals("page")) {
	    	objects = new ArrayList<com.elreno.android.model.Object>();
	    	String type = attributes.getValue("type");
	    	if (type != null && type.equals("cover")) {
	    		cover = new Page();
	    		cover.setPageType(type);
	    		cover.setType("");
	    	} else if (type != null && type.equals("backcover")) {
	    		backcover = new Page();
	    		backcover.setPageType(type);
	    		backcover.setType("");
	    	} else  if(type != null && type.equals("cross")) {
	    		page = new Page();
	    		page.setType(type); 
	    	} else {
	    		page = new Page();
	    		page.setType(""); 
	    	}
	    }
	   
	    // An objects tag begins a new object under whichever page slot is open, with its type read
	    // from the attribute.
	    if(cover != null && localName.equals("objects")) {
	    	object = new com.elreno.android.model.Object();
	    	object.setType(attributes.getValue("type"));
	    }
	    if(backcover != null && localName.equals("objects")) {
	    	object = new com.elreno.android.model.Object();  
	    	object.setType(attributes.getValue("type"));
	    }
	    if(page != null && localName.equals("objects")) {   
	    	object = new com.elreno.android.model.Object();  
	    	object.setType(attributes.getValue("type"));
	    }
	    
	}
	
	@Override  
	public void endElement(String uri, String localName, String qName)  
	        throws SAXException {  
	    super.endElement(uri, localName, qName);
	    if(localName.length() == 0) localName = qName;
	    if(config!=null) {
	    	if(localName.equals("producttype")) {
				// Config leaves are parsed with Integer.parseInt, so non-integer text throws
				// NumberFormatException and aborts the parse.
				config.setProducttype(content);
				
			}else if(localName.equals("minphotowidth")) {
				//获取到的参数对半降低
				config.setMinphotowidth(Integer.parseInt(content)/2);
				
			}else if(localName.equals("minphotoheight")) {
				config.setMinphotoheight(Integer.parseInt(content)/2);
				
			}else if(localName.equals("maxphotocount")) {
				config.setMaxphotocount(Integer.parseInt(content));
				
			}else if(localName.equals("pagewidth")) {
				// paintWidth keeps the original width, while pagewidth may be overwritten by the
				// scaled width once pageheight is read.
				config.setPagewidth(Integer.parseInt(content));
				config.setPaintWidth(Integer.parseInt(content));
			}else if(localName.equals("pageheight")) {
				
				// Example: window 720x1280 (portrait), page 1440x2000 gives scale 2, pagewidth
				// 720, pageheight 1000. Window 1280x720 (landscape), page 1000x1440 gives scale 2,
				// pageheight 720, pagewidth 500. When the page fits, scale stays 1.
				config.setPaintHeight(Integer.parseInt(content));
				double height = Integer.parseInt(content);
				double width = config.getPagewidth();
				
				if (winWidth != 0 && winHeight != 0) {
					if (winWidth <= winHeight) {
						orientation = 1;
					} else {
						orientation = 2;
					}
					if (orientation == 1) {
						if (width > winWidth) {
							scale = width / winWidth;
							config.setPagewidth((int)winWidth);
						}
						// In portrait the height is always divided by scale, which is 1 when the
						// width fit.
						config.setPageheight((int)(height/scale));
					} else {
						if (height > winHeight) {
							scale = height / winHeight;
							config.setPageheight((int)winHeight);
						} else {
							config.setPageheight(Integer.parseInt(content));
						}
						config.setPagewidth((int)(width/scale));
					}
				} else {
					config.setPageheight(Integer.parseInt(content));
				}
			}else if(localName.equals("bookbackwidth")) {
				double bbw = Integer.parseInt(content);
				// Scaled only if pageheight closed first. Otherwise scale is still 1.
				config.setBookbackwidth((int)(bbw/scale));
				
			}else if(localName.equals("config")) {
				// Handing the config over and clearing it stops later leaves from being read as
				// config values.
				template.setConfig(config);
				config = null;
			}
	    }
	    //缩放
	    if(bookBack!=null) {
	    	// Book back coordinates are divided by scale and truncated, e.g. x 301 at scale 2
	    	// gives 150.
	    	if(localName.equals("x")) {
	    		double x = Integer.parseInt(content);
	    		bookBack.setX((int)(x/scale));
	    		
	    	}else if(localName.equals("y")) {
	    		double y = Integer.parseInt(content);
	    		bookBack.setY((int)(y/scale));
	    		
	    	}else if(localName.equals("width")) {
	    		double width = Integer.parseInt(content);
	    		// One is added after truncating, e.g. width 1001 at scale 2 gives 501.
	    		bookBack.setWidth((int)(width/scale)+1);
	    
	    	}else if(localName.equals("height")) {
	    		double height = Integer.parseInt(content);
	    		bookBack.setHeight((int)(height/scale)+1);
	    	}else if(localName.equals("src")) {
	    		bookBack.setSrc(content);
	    		
	    	}else if(localName.equals("bookback")) {
	    		// After this, x, y and the size tags go only to the object branch.
	    		template.setBookBack(bookBack);
	    		bookBack = null;
	    	}
	    }
	    
	    // A page's and the pages' end count even where no objects element came before them.
	    if(object!=null || localName.equals("page") || localName.equals("pages")) {
	    	// The original value goes to bigx and the scaled value to x, e.g. 300 at scale 2 gives
	    	// bigx 300 and x 150.
	    	if(localName.equals("x")) {
	    		double bx = Integer.parseInt(content);
	    		object.setBigx((int)bx);
	    		int x = (int)(bx/scale);
	    		object.setX(x);
	    		
	    	}else if(localName.equals("y")) {
	    		double by =Integer.parseInt(content);
	    		object.setBigy((int)by);
	    		int y = (int)(by/scale);
	    		object.setY(y);
	    		
	    	}else if(localName.equals("width")) {
	    		double bw = Integer.parseInt(content);
	    		// realWidth and bigwidth both keep the original width, while width is scaled plus
	    		// one, like the book back.
	    		object.setRealWidth((int)bw);
	    		object.setBigwidth((int)bw);
	    		int w = (int)(bw/scale);
	    		object.setWidth(w+1);
	    		
	    	}else if(localName.equals("height")) {
	    		double bh = Integer.parseInt(content);
	    		object.setRealHeight((int)bh);
	    		object.setBigheight((int)bh);
	    		int h = (int)(bh/scale);
	    		object.setHeight(h+1);
	    		
	    	}else if(localName.equals("src")) {
	    		object.setSrc(content);
	    		
	    	}else if(localName.equals("font")) {
	    		object.setFont(content);
	    		
	    	}else if(localName.equals("fontsize")) {
	    		//对原模板的数据进行储存
	    		double bfs = Integer.parseInt(content);
	    		object.setBigfontzise((int)bfs);
	    		// The font size is scaled by truncation with no added one, e.g. 25 at scale 2
	    		// gives 12.
	    		int fs = (int)(bfs/scale) ;
	    		object.setFontsize(fs);
	    		
	    	}else if(localName.equals("bold")) {
	    		object.setBold(Integer.parseInt(content));
	    		
	    	}else if(localName.equals("color")) {
	    		object.setColor(content);
	    		
	    	}else if(localName.equals("text")) {
	    		object.setText(content);
	    		
	    	}else if(localName.equals("align")) {
	    		object.setAlign(content);
	    		
	    	}else if(localName.equals("minphotowidth")) {
	    		double mpw = Integer.parseInt(content);
	    		// Object minimum photo sizes are only scaled, unlike the config ones, which are
	    		// halved.
	    		int mw = (int)(mpw/scale);
	    		object.setMinphotowidth(mw);
	    		
	    	}else if(localName.equals("minphotoheight")) {
	    		double mph = Integer.parseInt(content);
	    		int mh = (int)(mph/scale);
	    		object.setMinphotoheight(mh);
	    		
	    	}else if(localName.equals("crop")) { 
	    		//裁剪的对齐坐标
	    		if (!content.startsWith("arc ")) {
	    			// The polygon text "x,y|x,y|..." is parsed twice: unscaled into bigpoints and
	    			// divided by scale into points. Example: "0,0|100,0|100,50" at scale 2 gives
	    			// points (0,0),(50,0),(50,25).
	    			List<Point> bigpoints = new ArrayList<Point>();
	    			String[] strPoints = content.split("\\|");
	    			for (int i = 0; i < strPoints.length; i++) {
	    				Point point = new Point();
	    				String[] strXnY = strPoints [i].split(",");
	    				double x2 = Integer.parseInt(strXnY[0]);
	    				int px2 = (int)x2;
	    				double y2 = Integer.parseInt(strXnY[1]);
	    				int py2 = (int) y2;
	    				point.setX(px2);
	    				point.setY(py2);
	    				bigpoints.add(point);
	    			}
	    			object.setBigpoints(bigpoints);
	    			List<Point> points = new ArrayList<Point>();
	    			String[] strPoints2 = content.split("\\|");
	    			for (int i = 0; i < strPoints2.length; i++) {
	    				Point point = new Point();
	    				String[] strXnY = strPoints2 [i].split(",");
	    				double x2 = Integer.parseInt(strXnY[0]);
	    				int px2 = (int)(x2/scale);
	    				double y2 = Integer.parseInt(strXnY[1]);
	    				int py2 = (int) (y2/scale);
	    				point.setX(px2);
	    				point.setY(py2);
	    				points.add(point);
	    			}
	    			object.setPoints(points);
				} else { //圆对
					// Arc text "arc cx,cy|r|start|end" adds 180 to both angles. Only arc has its
					// center and radius scaled, e.g. "arc 200,100|50|0|90" at scale 2 gives arc
					// center (100,50), r 25, angles 180 to 270, while bigarc keeps 200,100 and r
					// 50.
					Arc arc = new Arc();
					Arc barc = new Arc();
					String value2 = content.replace("arc ", "");
					String[] strPoints2 = value2.split("\\|");
					arc.setStartAngle(Integer.parseInt(strPoints2[2])+180);
					arc.setEndAngle(Integer.parseInt(strPoints2[3])+180);
					barc.setStartAngle(Integer.parseInt(strPoints2[2])+180);
					barc.setEndAngle(Integer.parseInt(strPoints2[3])+180);
					double r = Integer.parseInt(strPoints2[1]);
					double x = Integer.parseInt(strPoints2[0].split(",")[0]);
					double y = Integer.parseInt(strPoints2[0].split(",")[1]);
					//存放原模板数据
					barc.setR((int) r);
					barc.setX((int) x);
					barc.setY((int) y);
					
					arc.setR((int) (r / scale));
					arc.setX((int) (x / scale));
					arc.setY((int) (y / scale));
					object.setArc(arc);
					object.setBigarc(barc);
					
					// An empty list stops objects close from building a default outline for
					// points, but bigpoints is still null for arcs, so they get the default
					// rectangle.
					object.setPoints(new ArrayList<Point>());
				}
	    		
	    	}else if(localName.equals("objects")) {
	    		//--------------------------------不缩放
	    		if (object.getBigpoints() == null) {
	    			//四个顶点
		    		List<Point> bigpoints = new ArrayList<Point>();
		    		// With no crop polygon, the outline is the rectangle (0,0),(w,0),(w,h),(0,h)
		    		// in original units.
		    		Point point1 = new Point();
		    		point1.setX(0);
		    		point1.setY(0);
		    		bigpoints.add(point1);
		    		Point point2 = new Point();
		    		point2.setX(object.getBigwidth());
		    		point2.setY(0);
		    		bigpoints.add(point2);	
		    		Point point3 = new Point();
		    		point3.setX(object.getBigwidth());
		    		point3.setY(object.getBigheight());
		    		bigpoints.add(point3);
		    		Point point4 = new Point();
		    		point4.setX(0);
		    		point4.setY(object.getBigheight());
		    		bigpoints.add(point4);
		    		object.setBigpoints(bigpoints);
				}
	    		//--------------------------------缩放
	    		if (object.getPoints() == null) {
	    			//四个顶点
		    		List<Point> points = new ArrayList<Point>();
		    		// The same rectangle in scaled units, built from the width and height that
		    		// include the added one.
		    		Point point1 = new Point();
		    		point1.setX(0);
		    		point1.setY(0);
		    		points.add(point1);
		    		Point point2 = new Point();
		    		point2.setX(object.getWidth());
		    		point2.setY(0);
		    		points.add(point2);	
		    		Point point3 = new Point();
		    		point3.setX(object.getWidth());
		    		point3.setY(object.getHeight());
		    		points.add(point3);
		    		Point point4 = new Point();
		    		point4.setX(0);
		    		point4.setY(object.getHeight());
		    		points.add(point4);
		    		object.setPoints(points);
				}
	    		
    			objects.add(object);
    		
	    	} else if(localName.equals("page")) {
	    		// Cover and backcover do not advance pageIndex and do not update cross.
	    		if(cover!=null) {
	    			cover.setObjects(objects);
	    			pages.add(cover);
	    			cover = null;
	    		}else if(backcover!=null) {
	    			backcover.setObjects(objects);
	    			pages.add(backcover);
	    			backcover = null;
	    		}else {
	    			page.setObjects(objects);
	    			// Ordinary pages, cross pages included, are numbered 1, 2, 3 … as strings.
	    			page.setPageType(pageIndex + "");
	    			if(page.getType()!=null&&page.getType().equals("cross")) { 
	    				//交叉页沿用上一页的对象，横向偏移一个页宽
	    				if (cross != null && cross.size() > 0) {
		    				// The previous page's objects are shifted left by pagewidth (scaled)
		    				// and paintWidth (original), e.g. x 800 with pagewidth 720 gives 80.
		    				// Photo containers are marked cross and numbered 1, 2, … in list
		    				// order. The page's own objects are then replaced by a copy of this
		    				// list, and template.getConfig() has to be set by then.
		    				int crossType = 1;
		    				for (int i = 0; i < cross.size(); i++) {
		    					cross.get(i).setX(cross.get(i).getX()-template.getConfig().getPagewidth());
		    					cross.get(i).setBigx(cross.get(i).getBigx()-template.getConfig().getPaintWidth());
		    					if (cross.get(i).getType() != null && cross.get(i).getType().equals("photocontainer")) {
		    						cross.get(i).setIsCross(1);
				    				cross.get(i).setCrossType(crossType);
				    				crossType++;
								}
		    				}
			    			page.setObjects(deepCopyList(cross));
						}
	    			}
	    			// A deep copy keeps the stored page's objects from being shifted by the next
	    			// cross page. For a cross page, cross takes its own parsed objects, not the
	    			// shifted ones.
	    			cross = (ArrayList<com.elreno.android.model.Object>) deepCopyList(objects);
	    			pages.add(page);
	    			pageIndex++;
	    			page = null;
	    		}
	    	}else if(localName.equals("pages")) {
	    		// The page list is handed over only at the closing pages tag.
	    		template.setPages(pages);
	    	}
	    }
	    
	}
	
	/**
	 * Copies by a Java serialization round trip, so every element must be Serializable. A
	 * NotSerializableException is an IOException, so the method then returns null, and the null
	 * check before the cross shift covers that case.
	 */
	public static <T> List<T> deepCopyList(List<T> src) {
		List<T> dest = null;
		try {
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(byteOut);
			out.writeObject(src);
			
			ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
			ObjectInputStream in = new ObjectInputStream(byteIn);
			dest = (List<T>) in.readObject();
			
			byteOut.close();
			out.close();
			byteIn.close();
			in.close();
			
		} catch (IOException e) {
			//复制失败时返回null
		} catch (ClassNotFoundException e1) {
			//复制失败时返回null
		}
		return dest;
	}

}
