/*
 * Builds Android layout parameters from dom4j XML elements that describe widgets. Each of the
 * three static methods reads size, position, margin and alignment attributes from one element and
 * returns a new RelativeLayout or LinearLayout params object; the calls share no state beyond the
 * resource manager and density scale read from the InterfaceMaker. The three-argument relative
 * variant resolves percentages against a reference size, taken from the parent widget's container
 * or, with no parent, from the usable screen. The other two accept only absolute numbers and
 * layout keywords. Numbers are multiplied by m_fDensityScale and truncated to int.
 */
package net.renveno.android.widgets;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.renveno.android.core.InterfaceMaker;

import org.dom4j.Element;

public class HWidget {
    /**
     * Height that the two-argument relative parser uses for the "variable_height" keyword; it is a
     * positive literal, so it cannot be confused with the negative WRAP_CONTENT and FILL_PARENT
     * constants.
     */
    public static final int VARIABLE_HEIGHT = 10000;

    /**
     * Works in two stages: first a reference width and height are chosen from the parent type or
     * the screen, then each attribute is resolved against them. Missing width or height attributes
     * yield 0, not the reference size. Example with reference width 720 and density 2: positionX
     * "25%" gives iLeft 180, positionX "10" gives 20.
     */
    public static RelativeLayout.LayoutParams parseRelativeLayoutParams(Element xmlelement, InterfaceMaker maker, IWidget parent) {
        // The first two start as the reference size; when the parent's class name matches none of
        // the cases below they stay 0, so every percentage then resolves to 0.
        int iWidth = 0;
        int iHeight = 0;
        int iTop = 0;
        int iLeft = 0;

        //Fetch width/height via parent
        if (parent != null) {
            // For all four names the parent is cast to WUIView, so the parent object must be one.
            // The size comes from the container's layout params, not its measured size.
            if (parent.getClassName().equals("WUIView") || parent.getClassName().equals("WUISlidingTabMenu") || parent.getClassName().equals("WUISlidingTabPage") || parent.getClassName().equals("WUISlidingTabController")) {
                RelativeLayout containerview = ((WUIView) parent).getView();
                iWidth = containerview.getLayoutParams().width;
                iHeight = containerview.getLayoutParams().height;
            }

            // Both reference dimensions come from the column width, so height percentages inside a
            // column scroller resolve against that width.
            if (parent.getClassName().equals("WUIColumnsScroller")) {
                iWidth = ((WUIColumnsScroller) parent).getColumnWidth();
                iHeight = ((WUIColumnsScroller) parent).getColumnWidth();
            }

            // A cell takes the size of the table owned by its parent widget, a table view or a
            // section; a cell with no parent widget or another parent type leaves both at 0.
            if (parent.getClassName().equals("WUITableViewCell")) {
                if (((WUITableViewCell) parent).getParentWidget() != null) {
                    //Cell in TableView?
                    if (((WUITableViewCell) parent).getParentWidget().getClassName().equals("WUITableView")) {
                        RelativeLayout table = ((WUITableView) ((WUITableViewCell) parent).getParentWidget()).getTable();
                        iWidth = table.getLayoutParams().width;
                        iHeight = table.getLayoutParams().height;
                    }

                    //Cell in TableViewSection?
                    if (((WUITableViewCell) parent).getParentWidget().getClassName().equals("WUITableViewSection")) {
                        RelativeLayout table = ((WUITableViewSection) ((WUITableViewCell) parent).getParentWidget()).getTable();
                        iWidth = table.getLayoutParams().width;
                        iHeight = table.getLayoutParams().height;
                    }
                }
            }

            //Widget inside NavigationControllerPage
            if (parent.getClassName().equals("WUINavigationControllerPage")) {
                RelativeLayout containerview = ((WUINavigationControllerPage) parent).getView();
                iWidth = containerview.getLayoutParams().width;
                iHeight = containerview.getLayoutParams().height;
            }

        } else {
            // Top-level widgets use the usable screen size as their reference.
            HWidgetHelper.ScreenSize size = HWidgetHelper.Companion.getUsableScreenSize(maker);
            iWidth = size.getWidth();
            iHeight = size.getHeight();
        }

        // A "%" value takes the integer before the sign as a share of the reference width, for
        // example "25%" of 720 gives 180; otherwise the number is treated as dp and
        // density-scaled. Integer.parseInt throws NumberFormatException for input such as "12.5%".
        String xmlpositionX = maker.getResourceManager().getXMLNodeForAttribute("positionX", xmlelement);
        if (xmlpositionX != null) {
            if (xmlpositionX.contains("%")) {
                iLeft = (int) ((float) iWidth * Integer.parseInt(xmlpositionX.substring(0, xmlpositionX.indexOf("%"))) / 100f);
            } else {
                iLeft = (int) (Integer.parseInt(xmlpositionX) * maker.m_fDensityScale);
            }
        }

        String xmlpositionY = maker.getResourceManager().getXMLNodeForAttribute("positionY", xmlelement);
        if (xmlpositionY != null) {
            // Checked before the plain "%" case because "50%_ofWidth" also contains "%"; with
            // reference width 720 it gives a top of 360 instead of half the height.
            if (xmlpositionY.contains("_ofWidth")) {
                iTop = (int) ((float) iWidth * Integer.parseInt(xmlpositionY.substring(0, xmlpositionY.indexOf("%"))) / 100f);
            } else if (xmlpositionY.contains("%")) {
                iTop = (int) ((float) iHeight * Integer.parseInt(xmlpositionY.substring(0, xmlpositionY.indexOf("%"))) / 100f);
            } else {
                iTop = (int) (Integer.parseInt(xmlpositionY) * maker.m_fDensityScale);
            }
        }

        // Width is resolved before height so that a "%_ofWidth" height can use the final width.
        // "fill_parent" keeps the reference width as a pixel value rather than the FILL_PARENT
        // constant.
        String xmlpositionWidth = maker.getResourceManager().getXMLNodeForAttribute("width", xmlelement);
        if (xmlpositionWidth != null) {
            if (xmlpositionWidth.equals("wrap_content")) {
                iWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (xmlpositionWidth.equals("fill_parent")) {
                //keep the parent's width
            } else {
                //value in percentage
                if (xmlpositionWidth.contains("%")) {
                    boolean calculated = false;
                    int value = 0;
                    // Only this form is parsed with Float.parseFloat, so decimals are accepted;
                    // with a usable screen height of 1280, "50%_ofScreenHeight" gives a width of
                    // 640.
                    if (xmlpositionWidth.contains("%_ofScreenHeight")) {
                        value = (int) (HWidgetHelper.Companion.getUsableScreenSize(maker).getHeight() * Float.parseFloat(xmlpositionWidth.substring(0, xmlpositionWidth.indexOf("%"))) / 100f);
                        calculated = true;
                    }

                    if (calculated) {
                        iWidth = value;
                    } else {
                        // Any other percentage is an integer share of the reference width: "40%"
                        // of 720 gives 288.
                        iWidth = (int) ((float) iWidth * Integer.parseInt(xmlpositionWidth.substring(0, xmlpositionWidth.indexOf("%"))) / 100f);
                    }
                } else {
                    iWidth = (int) ((Integer.parseInt(xmlpositionWidth)) * maker.m_fDensityScale);
                }
            }
        } else {
            iWidth = 0;
        }

        // Same keywords as width; "fill_parent" keeps the reference height as pixels, and an
        // absent attribute gives 0.
        String xmlpositionHeight = maker.getResourceManager().getXMLNodeForAttribute("height", xmlelement);
        if (xmlpositionHeight != null) {
            if (xmlpositionHeight.equals("fill_parent")) {
                //keep the parent's height
            } else if (xmlpositionHeight.equals("wrap_content")) {
                iHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (xmlpositionHeight.contains("%")) {
                boolean calculated = false;
                int value = 0;

                // Uses iWidth as already resolved above: a width of 400 and "50%_ofWidth" give a
                // height of 200.
                if (xmlpositionHeight.contains("%_ofWidth")) {
                    value = (int) ((float) iWidth * Integer.parseInt(xmlpositionHeight.substring(0, xmlpositionHeight.indexOf("%"))) / 100f);
                    calculated = true;

                }
                // Checked after "%_ofWidth", so a value containing both markers takes the
                // screen-based result. Like the width case it accepts decimals.
                if (xmlpositionHeight.contains("%_ofScreen")) {
                    HWidgetHelper.ScreenSize ss = HWidgetHelper.Companion.getUsableScreenSize(maker);
                    value = (int) (ss.getHeight() * Float.parseFloat(xmlpositionHeight.substring(0, xmlpositionHeight.indexOf("%"))) / 100f);
                    calculated = true;

                }
                if (calculated) {
                    iHeight = value;
                }else {
                    // A plain percentage is an integer share of the reference height.
                    iHeight = (int) ((float) iHeight * Integer.parseInt(xmlpositionHeight.substring(0, xmlpositionHeight.indexOf("%"))) / 100f);
                }

            } else {
                iHeight = (int) ((Integer.parseInt(xmlpositionHeight)) * maker.m_fDensityScale);
            }
        } else {
            iHeight = 0;
        }

        /*** Check view padding and margin ***/
        String xmlpaddingTop = maker.getResourceManager().getXMLNodeForAttribute("marginTop", xmlelement);
        // marginTop is density-scaled here; when it is absent the top from positionY, already in
        // pixels, becomes the top margin, so positionY positions the view unless marginTop
        // overrides it.
        int iTopMargin = (xmlpaddingTop != null ? (int) (Integer.parseInt(xmlpaddingTop) * maker.m_fDensityScale) : iTop);

        String xmlpaddingBottom = maker.getResourceManager().getXMLNodeForAttribute("marginBottom", xmlelement);
        // Bottom and right margins stay unscaled here; they are multiplied by the density when
        // assigned to the params below.
        int iBottomMargin = (xmlpaddingBottom != null ? Integer.parseInt(xmlpaddingBottom) : 0);

        String xmlpaddingRight = maker.getResourceManager().getXMLNodeForAttribute("marginRight", xmlelement);
        int iRightMargin = (xmlpaddingRight != null ? Integer.parseInt(xmlpaddingRight) : 0);

        String xmlpaddingLeft = maker.getResourceManager().getXMLNodeForAttribute("marginLeft", xmlelement);
        // Same rule as the top: marginLeft wins, otherwise the pixel value resolved from positionX
        // is used.
        int iLeftMargin = (xmlpaddingLeft != null ? (int) (Integer.parseInt(xmlpaddingLeft) * maker.m_fDensityScale) : iLeft);

        //Create the layout configuration objects
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(iWidth, iHeight);

        //Set margins
        layout.topMargin = iTopMargin;
        layout.leftMargin = iLeftMargin;
        layout.rightMargin = (int) (iRightMargin * maker.m_fDensityScale);
        layout.bottomMargin = (int) (iBottomMargin * maker.m_fDensityScale);

        // Each alignment rule is added only when its attribute equals exactly "YES",
        // case-sensitive; any other value or a missing attribute adds nothing, and several rules
        // may be combined.
        String xmlAlignParentBottom = maker.getResourceManager().getXMLNodeForAttribute("alignParentBottom", xmlelement);
        if (xmlAlignParentBottom != null) {
            if (xmlAlignParentBottom.equals("YES")) {
                layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
        }

        String xmlalignParentTop = maker.getResourceManager().getXMLNodeForAttribute("alignParentTop", xmlelement);
        if (xmlalignParentTop != null) {
            if (xmlalignParentTop.equals("YES")) {
                layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
        }

        String xmlalignParentLeft = maker.getResourceManager().getXMLNodeForAttribute("alignParentLeft", xmlelement);
        if (xmlalignParentLeft != null) {
            if (xmlalignParentLeft.equals("YES")) {
                layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
        }

        String xmlalignParentRight = maker.getResourceManager().getXMLNodeForAttribute("alignParentRight", xmlelement);
        if (xmlalignParentRight != null) {
            if (xmlalignParentRight.equals("YES")) {
                layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        }

        //Center Horizontal
        String xmlcenterHorizontal = maker.getResourceManager().getXMLNodeForAttribute("centerHorizontal", xmlelement);
        if (xmlcenterHorizontal != null) {
            if (xmlcenterHorizontal.equals("YES")) {
                layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
        }

        //Center Vertical
        String xmlcenterVertical = maker.getResourceManager().getXMLNodeForAttribute("centerVertical", xmlelement);
        if (xmlcenterVertical != null) {
            if (xmlcenterVertical.equals("YES")) {
                layout.addRule(RelativeLayout.CENTER_VERTICAL);
            }
        }

        // A new params object is built on every call, so callers may change it freely.
        return layout;
    }

    /**
     * Has no reference size, so percentages are not supported and would throw
     * NumberFormatException. positionY and positionX are required: a missing one passes null to
     * Integer.parseInt, which throws. Width is read from raw element attributes while height goes
     * through the resource manager, and in both the android_ attribute takes precedence over the
     * plain one.
     */
    public static RelativeLayout.LayoutParams parseRelativeLayoutParams(Element xmlelement, InterfaceMaker maker) {
        //Fetch common attributes
        int iTop = Integer.parseInt(maker.getResourceManager().getXMLNodeForAttribute("positionY", xmlelement));
        int iLeft = Integer.parseInt(maker.getResourceManager().getXMLNodeForAttribute("positionX", xmlelement));

        int iWidth = 0;
        if (xmlelement.attributeValue("android_width") != null) {
            if (xmlelement.attributeValue("android_width").equals("wrap_content")) {
                iWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (xmlelement.attributeValue("android_width").equals("fill_parent")) {
                // Unlike the three-argument method, "fill_parent" becomes the FILL_PARENT
                // constant, leaving sizing to the RelativeLayout.
                iWidth = ViewGroup.LayoutParams.FILL_PARENT;
            } else {
                iWidth = (int) ((Integer.parseInt(xmlelement.attributeValue("android_width"))) * maker.m_fDensityScale);
            }
        } else if (xmlelement.attributeValue("width") != null) {
            if (xmlelement.attributeValue("width").equals("wrap_content")) {
                iWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (xmlelement.attributeValue("width").equals("fill_parent")) {
                iWidth = ViewGroup.LayoutParams.FILL_PARENT;
            } else {
                iWidth = (int) ((Integer.parseInt(xmlelement.attributeValue("width"))) * maker.m_fDensityScale);
            }
        }

        int iHeight = 0;
        if (maker.getResourceManager().getXMLNodeForAttribute("android_height", xmlelement) != null) {
            if (maker.getResourceManager().getXMLNodeForAttribute("android_height", xmlelement).equals("wrap_content")) {
                iHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (maker.getResourceManager().getXMLNodeForAttribute("android_height", xmlelement).equals("fill_parent")) {
                iHeight = ViewGroup.LayoutParams.FILL_PARENT;
            } else if (maker.getResourceManager().getXMLNodeForAttribute("android_height", xmlelement).equals("variable_height")) {
                // The keyword becomes a literal height of 10000 pixels in the params.
                iHeight = VARIABLE_HEIGHT;
            } else {
                iHeight = (int) ((Integer.parseInt(maker.getResourceManager().getXMLNodeForAttribute("android_height", xmlelement))) * maker.m_fDensityScale);

            }

        } else if (maker.getResourceManager().getXMLNodeForAttribute("height", xmlelement) != null) {
            if (maker.getResourceManager().getXMLNodeForAttribute("height", xmlelement).equals("wrap_content")) {
                iHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (maker.getResourceManager().getXMLNodeForAttribute("height", xmlelement).equals("fill_parent")) {
                iHeight = ViewGroup.LayoutParams.FILL_PARENT;
            } else if (maker.getResourceManager().getXMLNodeForAttribute("height", xmlelement).equals("variable_height")) {
                iHeight = VARIABLE_HEIGHT;
            } else {
                iHeight = (int) ((Integer.parseInt(maker.getResourceManager().getXMLNodeForAttribute("height", xmlelement))) * maker.m_fDensityScale);

            }
        }

        // Margins here are raw numbers; all four, including the positionY and positionX fallbacks,
        // are density-scaled once when assigned below. With positionY "8", no android_marginTop
        // and density 2, topMargin becomes 16.
        int iTopMargin = (xmlelement.attributeValue("android_marginTop") != null ? Integer.parseInt(xmlelement.attributeValue("android_marginTop")) : iTop);
        int iBottomMargin = (xmlelement.attributeValue("android_marginBottom") != null ? Integer.parseInt(xmlelement.attributeValue("android_marginBottom")) : 0);
        int iLeftMargin = (xmlelement.attributeValue("android_marginLeft") != null ? Integer.parseInt(xmlelement.attributeValue("android_marginLeft")) : iLeft);
        int iRightMargin = (xmlelement.attributeValue("android_marginRight") != null ? Integer.parseInt(xmlelement.attributeValue("android_marginRight")) : 0);

        //Create the layout configuration objects
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(iWidth, iHeight);
        //Set margins
        layout.topMargin = (int) (iTopMargin * maker.m_fDensityScale);
        layout.leftMargin = (int) (iLeftMargin * maker.m_fDensityScale);
        layout.rightMargin = (int) (iRightMargin * maker.m_fDensityScale);
        layout.bottomMargin = (int) (iBottomMargin * maker.m_fDensityScale);

        // The alignment attributes carry the android_ prefix and are read straight from the
        // element, not through the resource manager; the same exact "YES" test applies.
        if (xmlelement.attributeValue("android_alignParentBottom") != null) {
            if (xmlelement.attributeValue("android_alignParentBottom").equals("YES")) {
                layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
        }

        if (xmlelement.attributeValue("android_alignParentTop") != null) {
            if (xmlelement.attributeValue("android_alignParentTop").equals("YES")) {
                layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
        }

        if (xmlelement.attributeValue("android_alignParentLeft") != null) {
            if (xmlelement.attributeValue("android_alignParentLeft").equals("YES")) {
                layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
        }

        if (xmlelement.attributeValue("android_alignParentRight") != null) {
            if (xmlelement.attributeValue("android_alignParentRight").equals("YES")) {
                layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        }
        //Center Horizontal
        if (xmlelement.attributeValue("android_centerHorizontal") != null) {
            if (xmlelement.attributeValue("android_centerHorizontal").equals("YES")) {
                layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
        }
        //Center Vertical
        if (xmlelement.attributeValue("android_centerVertical") != null) {
            if (xmlelement.attributeValue("android_centerVertical").equals("YES")) {
                layout.addRule(RelativeLayout.CENTER_VERTICAL);
            }
        }
        return layout;
    }

    /**
     * Reads every attribute directly from the element. positionX and positionY are required and
     * serve twice: they become the left and top margins, and a numeric width or height has them
     * added before scaling. Example: width "100", positionX "10", density 1.5 give (100 + 10) ×
     * 1.5 = 165.
     */
    public static LinearLayout.LayoutParams parseLinearLayoutParams(Element xmlelement, InterfaceMaker maker) {
        //Fetch common attributes
        int iTop = Integer.parseInt(xmlelement.attributeValue("positionY"));
        int iLeft = Integer.parseInt(xmlelement.attributeValue("positionX"));

        int iWidth = 0;
        if (xmlelement.attributeValue("android_width") != null) {
            if (xmlelement.attributeValue("android_width").equals("wrap_content")) {
                iWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (xmlelement.attributeValue("android_width").equals("fill_parent")) {
                iWidth = ViewGroup.LayoutParams.FILL_PARENT;
            } else {
                // Keywords map to the layout constants without the offset; only numeric sizes
                // include positionX.
                iWidth = (int) ((Integer.parseInt(xmlelement.attributeValue("android_width")) + iLeft) * maker.m_fDensityScale);
            }
        } else if (xmlelement.attributeValue("width") != null) {
            if (xmlelement.attributeValue("width").equals("wrap_content")) {
                iWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (xmlelement.attributeValue("width").equals("fill_parent")) {
                iWidth = ViewGroup.LayoutParams.FILL_PARENT;
            } else {
                iWidth = (int) ((Integer.parseInt(xmlelement.attributeValue("width")) + iLeft) * maker.m_fDensityScale);
            }
        }

        int iHeight = 0;
        if (xmlelement.attributeValue("android_height") != null) {
            if (xmlelement.attributeValue("android_height").equals("wrap_content")) {
                iHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (xmlelement.attributeValue("android_height").equals("fill_parent")) {
                iHeight = ViewGroup.LayoutParams.FILL_PARENT;
            } else {
                // Height follows the same rule, adding positionY before scaling.
                iHeight = (int) ((Integer.parseInt(xmlelement.attributeValue("android_height")) + iTop) * maker.m_fDensityScale);
            }
        } else if (xmlelement.attributeValue("height") != null) {
            if (xmlelement.attributeValue("height").equals("wrap_content")) {
                iHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (xmlelement.attributeValue("height").equals("fill_parent")) {
                iHeight = ViewGroup.LayoutParams.FILL_PARENT;
            } else {
                iHeight = (int) ((Integer.parseInt(xmlelement.attributeValue("height")) + iTop) * maker.m_fDensityScale);
            }
        }

        // Unlike the relative parsers, bottom and right margins are density-scaled right here, so
        // they are assigned unchanged below.
        int iBottomMargin = 0;
        if (xmlelement.attributeValue("marginBottom") != null) {
            iBottomMargin = (int) (Integer.parseInt(xmlelement.attributeValue("marginBottom")) * maker.m_fDensityScale);
        }

        int iRightMargin = 0;
        if (xmlelement.attributeValue("marginRight") != null) {
            iRightMargin = (int) (Integer.parseInt(xmlelement.attributeValue("marginRight")) * maker.m_fDensityScale);
        }
        // Parsed as an integer, so "0.5" throws NumberFormatException; an absent weight gives 0.
        int iWeight = 0;
        if (xmlelement.attributeValue("weight") != null) {
            // a weight is a share of the space, not a size: it takes no density
            iWeight = Integer.parseInt(xmlelement.attributeValue("weight"));
        }

        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(iWidth, iHeight);
        // Top and left margins come only from positionY and positionX, scaled; no marginTop or
        // marginLeft attribute is read here.
        layout.topMargin = (int) (iTop * maker.m_fDensityScale);
        layout.leftMargin = (int) (iLeft * maker.m_fDensityScale);
        layout.rightMargin = iRightMargin;
        layout.bottomMargin = iBottomMargin;
        layout.weight = iWeight;

        return layout;
    }

}
