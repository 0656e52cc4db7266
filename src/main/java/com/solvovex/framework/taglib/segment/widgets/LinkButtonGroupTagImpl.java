/*
 * Renders a drop-down group of link buttons: a trigger button, and a hidden panel holding a table
 * laid out from the child tags. genHTML runs the layout in a fixed order. It picks two or three
 * columns from the line count and the widest button text, derives the pixel width from that,
 * rebuilds the SegmentMatrix with the chosen column count, then sums the row heights. sMatrix,
 * maxLinkButtonLength, buttonGroupColspan and buttonGroupWidth are shared between these steps and
 * are filled lazily while still null or zero. genJS emits a script that builds a LinkButtonGroup
 * from toJSON plus each child's script.
 */
package com.solvovex.framework.taglib.segment.widgets;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.segment.SegmentElement;
import com.solvovex.framework.taglib.segment.SegmentElementImplI;
import com.solvovex.framework.taglib.segment.SegmentLine;
import com.solvovex.framework.taglib.segment.SegmentMatrix;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkButtonGroupTagImpl  extends SegmentElement implements SegmentElementImplI
{
	
	//超链接下拉框框与表格之间的空间，左、右各12px
			private static final int LINKBUTTONGROUP_TABLE_MARGIN_LEFT = 12;
			private static final int LINKBUTTONGROUP_TABLE_MARGIN_RIGHT = 12;

			/**
			 * Padding added below the last table row when the drop-down height is summed.
			 */
			private static final int LINKBUTTONGROUP_TABLE_MARGIN_BOTTOM = 5;
			/**
			 * Per-column gap, added twice for each column in the width formula of
			 * calculateButtonGroupWidth.
			 */
			private static final int LINKBUTTONGROUP_BETWEEN_EUR_WIDTH = 12;

			/**
			 * Pixel width assumed for one wide (CJK) character, used to turn the character limits
			 * below into pixel thresholds.
			 */
			private static final int CH_CHAR_WIDTH = 14;
			private static final int DOT_WIDTH = 12;

			/**
			 * Two-column limits in characters: up to 9 characters (126 px) the minimum width is
			 * used, and above 22 characters (308 px) the maximum is used.
			 */
			private static final int MIN_CHARACTER_TOWCOL = 9;
			private static final int MAX_CHARACTER_TOWCOL = 22;

			/**
			 * Three-column limits: 9 characters (126 px) and 15 characters (210 px); the
			 * 15-character limit also decides whether three columns are chosen at all.
			 */
			private static final int MIN_CHARACTER_THREECOL = 9;
			private static final int MAX_CHARACTER_THREECOL = 15;

			// 下拉框宽度的上下限（像素）
			private static final int MIN_LINKBUTTONGROUP_WIDTH_TOWCOL = 324;
			private static final int MAX_LINKBUTTONGROUP_WIDTH_TOWCOL = 688;
			
			/**
			 * Three-column width bounds, used when the widest button falls outside the 126 to 210
			 * px band.
			 */
			private static final int MIN_LINKBUTTONGROUP_WIDTH_THREECOL = 474;
			private static final int MAX_LINKBUTTONGROUP_WIDTH_THREECOL = 726;
	
			private String name;

			private String value;
			
			private String tip;
			
			/**
			 * DOM id of the trigger button; this id and the two below are written into the HTML
			 * and also sent to the script through toJSON.
			 */
			private String btnDomID;

			private String buttonGroupDomID;
			
			private String buttonGroupContainerDomID;

			/**
			 * Columns this group takes in the parent segment layout, read and written through
			 * getItemColspan/setItemColspan and getColspan/setColspan.
			 */
			private int colspan;
			
			/**
			 * Column count of the inner table, 2 or 3 once computed; zero means not yet computed,
			 * and calculateButtonGroupWidth then computes it.
			 */
			private int buttonGroupColspan;
			
			private int buttonGroupWidth;//下拉框的宽度

			// 下拉框中的内容要计算加到一起的话，需要其相应宽度，此处保存前台链接文本中最长文本长度
			private int maxLinkButtonLength;

			// 将内容建模方便计算
			private SegmentMatrix sMatrix;

			/**
			 * Returns an empty string when no child became a link button, so a group holding only
			 * messages renders nothing. The steps must run in this order: the width needs the
			 * column count, and the height needs the width.
			 */
			public String genHTML() throws JspException
			{
				// 1.解析并设置按钮组Table的列数
				this.setButtonGroupColspan(this.calculateButtonGroupColspan());

				// 2.计算并设置按钮组容器的宽度
				this.setButtonGroupWidth(this.calculateButtonGroupWidth());
				
				
				//2.1.计算表格宽度
				int buttonGroupTableWidth = buttonGroupWidth
						- LINKBUTTONGROUP_TABLE_MARGIN_LEFT
						- LINKBUTTONGROUP_TABLE_MARGIN_RIGHT;

				// Rebuilt here because a matrix built lazily during step 1 used the column count
				// from before setButtonGroupColspan. This pass wraps rows at the final column
				// count, and its hasLinkButton flag decides the early return below.
				sMatrix = this.initButtonGroupMatrix();
				

				// 3.初始化下拉框数据
				// 3.1根据内容，调整下拉框内容栏高度，超链接默认高度28像素
				StringBuffer sb = new StringBuffer();
				// Reads buttonGroupWidth, so it must come after step 2.
				int buttonGroupHeight = this.calculateButtonGroupHeight();
				
				if(!sMatrix.hasLinkButton)
					return "";
								
				// links
				String linkButtonGroupValue = LabelValueUtil.getLabelValue(value);
				sb.append("<div class=\"dw-segment-linkButtonGroup-btn\" name=\""
										+ name + "\"  id=\""
										+ btnDomID + "\">");
				sb.append("<div class=\"dw-segment-linkButtonGroup-btn-pic\"></div>");
				// The title falls back to the resolved label when no tip is set.
				sb.append("<input class=\"dw-segment-linkButtonGroup-btn-text\" type=\"button\" value=\""
										+ linkButtonGroupValue + "\""
										+ "title=\""
										+ (tip != null ? tip : linkButtonGroupValue) + "\" />");
				sb.append("</div>");
				
				// The outer container is sized to the computed width; the inner panel below starts
				// hidden with display:none and carries the computed height.
				sb.append("<div class=\"dw-segment-linkButtonGroup-container\"  id=\"" 
									+ this.buttonGroupContainerDomID + "\" "
									+ "style=\"width:" + this.buttonGroupWidth + "px;\">");

				sb.append("<div class=\"dw-segment-linkButtonGroup-buttonGroup\"  id=\""
										+ buttonGroupDomID + "\" "
										+ "style=\"height:"+ buttonGroupHeight + "px; width:" + buttonGroupWidth + "px;display:none;\">");
				
				sb.append("<div class=\"dw-segment-linkButtonGroup-buttonGroup-leftBorderLine\"></div>");//覆盖左侧边框
				sb.append("<div class=\"dw-segment-linkButtonGroup-buttonGroup-rightBorderLine\"></div>");//覆盖右侧边框
				sb.append("<table class=\"dw-linkButtonGroup-buttonGroup-table\" style=\"width:" + buttonGroupTableWidth + "px;\">");
				
				
				sb.append("<thead>");
				sb.append("<tr>");
			
				// One empty header cell per column fixes the table at buttonGroupColspan columns,
				// so that colspan values in body rows line up.
				for(int i = 0; i < buttonGroupColspan; i++)
					sb.append("<th></th>");
								
				sb.append("</tr>");
				sb.append("</thead>");
				sb.append("<tbody>");
				
				for (int i = 0; i < sMatrix.getSegmentLineList().size(); i++) 
				{
					// Matrix lines are fetched by a 1-based number, hence i + 1.
					SegmentLine line=sMatrix.getSegmentLine(i+1);
					// A line with no items becomes a spacer row that spans all columns.
					if (line.getItemList().size()==0) 
					{
						sb.append("<tr>");
						sb.append("<td colspan=\"" + buttonGroupColspan + "\">");
						sb.append("<div class=\"dw-linkButtonGroup-buttonGroup-table-emptyrow\"></div>");
						sb.append("</td>");
						sb.append("</tr>");
						continue;
					}
					else 
					{
						sb.append("<tr>");

						for(int j = 0; j < line.getItemList().size(); j++ )
						{
							SegmentElementImplI tag = line.getItemList().get(j);
							
							int colNum = 0;
							// Message tags always span the full row, which matches the whole line
							// initButtonGroupMatrix reserved for them.
							if(tag instanceof SegmentMessageTagImpl)
							{
								colNum = buttonGroupColspan;
			
							}
							else
							{
								colNum = tag.getItemColspan();
							}
							
							sb.append("<td colspan=\"" + colNum +"\">");
							// Each child is cast to SImpl to render it, so every child must
							// implement both interfaces or the cast fails.
							sb.append(((SImpl) tag).genHTML());
							sb.append("</td>");
						}

						sb.append("</tr>");
					}

				}
				
				sb.append("</tbody>");
				sb.append("</table>");
				sb.append("</div>");
				
				sb.append("</div>");
				return sb.toString();
				
			}

			/**
			 * Produces an immediately invoked function returning new LinkButtonGroup(json,
			 * childScript1, childScript2, ...). Any failure, whether from toJSON or from a child,
			 * is rethrown as a JspException.
			 */
			public String genJS() throws JspException
			{
				try 
				{
					StringBuffer sb = new StringBuffer();

					sb.append("(function(){");
					sb.append("\t\treturn new LinkButtonGroup(");
					sb.append(this.toJSON());
					
					for (int i = 0; i < getChildren().size(); i++) 
					{
						String tagJS = getChildren().get(i).genJS();
						// Without this check, an empty child script would leave two commas in a
						// row in the argument list.
						if (tagJS != null && !"".equals(tagJS))// 如果子组件JS为空，则不追加。否则会出现X,Y这样的JS，导致异常。
						{
							sb.append("," + tagJS);
						}
					}

					sb.append("\t\t);");
					sb.append("}())");
					return sb.toString();
				}
				catch (Exception e) 
				{
					throw new JspException("生成标签属性JSON数据时出错！", e);
				}

			}

			/**
			 * Starts from the superclass JSON and adds this group's fields; buttonGroupColspan and
			 * buttonGroupWidth are still zero unless the layout calculation has already run.
			 */
			public String toJSON() throws JspException
			{
				try 
				{
					String jsonStr = super.toJSON();
					JSONObject jsonObject = new JSONObject(jsonStr);
					jsonObject.put("name", name);
					jsonObject.put("value", value);

					jsonObject.put("tip", tip);
					jsonObject.put("btnDomID", btnDomID);
					jsonObject.put("buttonGroupDomID", buttonGroupDomID);
					jsonObject.put("buttonGroupContainerDomID", buttonGroupContainerDomID);
					jsonObject.put("colspan", colspan);
					jsonObject.put("buttonGroupColspan", buttonGroupColspan);
					jsonObject.put("buttonGroupWidth", buttonGroupWidth);
					return jsonObject.toString();
				} 
				catch (JSONException e) 
				{
					throw new JspException(e);
				}

			}

			public void init() throws JspException 
			{

			}

			//初始化常规按钮（linkButton）
			private SegmentMatrix initButtonGroupMatrix() throws JspException 
			{
				// The matrix row width comes from buttonGroupColspan at call time, so the result
				// depends on whether the column count was already set.
				SegmentMatrix sMatrix = new SegmentMatrix(buttonGroupColspan);

				// Opens the first line so that the first item has a line to go into.
				sMatrix.newLine();

				for (int i = 0; i < getChildren().size(); i++) 
				{
					SegmentElementImplI tag = (SegmentElementImplI) getChildren().get(i);
									
					// Line-break and blank children are dropped entirely, so rows wrap only by
					// column count.
					if (tag instanceof NextLineTagImpl)  //换行
						continue;
					if(tag instanceof BlankTagImpl)
						continue;
					
					//校正
					if(tag.getItemColspan() > buttonGroupColspan)
						tag.setItemColspan(buttonGroupColspan);
				
					// Clamping changes the child's own colspan; a value of 0 passes through
					// unchanged.
					if(tag.getItemColspan() < 0)
						tag.setItemColspan(1);

					//设置按钮指定table的colspan
					int currentItemNeedColspan = 0;

					// A message tag needs a full row. Every other child counts as a link button:
					// it sets the flag that genHTML checks and is forced to one column.
					if(tag instanceof SegmentMessageTagImpl)
					{
						currentItemNeedColspan = buttonGroupColspan;
					}
					else if(tag instanceof BlankTagImpl)
					{
						tag.setItemColspan(1);
						currentItemNeedColspan = tag.getItemColspan();
					}
					else
					{
						sMatrix.hasLinkButton = true;
						tag.setItemColspan(1);
						currentItemNeedColspan = tag.getItemColspan();
					}

					// An item is never split across lines; when the current line reports fewer
					// free columns than the item needs, a fresh line is started.
					if ( sMatrix.getCurrentLine().getRemainingColCount() < currentItemNeedColspan) 
					{
						sMatrix.newLine();
					}
					sMatrix.getCurrentLine().addItem(tag);

				}
				
				return sMatrix;
			}

			/**
			 * Passes the script up to the parent; a group with no parent raises an error instead
			 * of dropping the script.
			 */
			public void addAfterInitJS(String afterInitJS) throws JspException
			{
				SImpl parent = getParent();
				if (parent != null)
				{
					parent.addAfterInitJS(afterInitJS);
					return;
				}

				throw new JspException("解析【SegmentTagImpl】时，找不到父元素。");
			}

			public void setName(String name)
			{
				this.name = name;
			}
			
			public void setTip(String tip) 
			{
				this.tip = tip;
			}
			
			public void setBtnDomID(String btnDomID)
			{
				this.btnDomID = btnDomID;
			}
			
			public void setButtonGroupDomID(String buttonGroupDomID) 
			{
				this.buttonGroupDomID = buttonGroupDomID;
			}
			
			public void setButtonGroupContainerDomID(String buttonGroupContainerDomID)
			{
				this.buttonGroupContainerDomID = buttonGroupContainerDomID;
			}

			public int getItemColspan()
			{
				return colspan;
			}
			
			public void setItemColspan(int colspan) 
			{
				this.colspan = colspan;
			}

			public boolean getNextFollowed() 
			{			
				return false;
			}
			
			public String getName() 
			{
				return name;
			}
			
			public void setValue(String str) 
			{
				this.value = str;
			}

			public int calculateHeight() throws JspException 
			{
				return 0;
			}

			/**
			 * Inside the parent segment only the trigger button's fixed height counts, whatever
			 * the width; the drop-down panel height is worked out separately in
			 * calculateButtonGroupHeight.
			 */
			public int calculateElementHeight(int width) throws JspException 
			{
				return SEGMENT_LINKBUTTONGROUP_HEIGHT;
			}

			/**
			 * Checks only direct children for LinkButtonTagImpl, unlike the matrix flag, which is
			 * set by any child that is not a message, line break or blank.
			 */
			public boolean hasLinkButton() throws JspException
			{
				try 
				{
					for (int i = 0; i < getChildren().size(); i++) 
					{
						SImpl impl = getChildren().get(i);

						if (impl instanceof LinkButtonTagImpl) 
						{
							return true;
						}
					}
				} 
				catch (JspException e)
				{
					throw new JspException("解析标签【linkButtonGroup】是否存在子标签【linkButtonGroup】出错！", e);
				}
				
				return false;
			}
				
			//计算普通按钮的最大宽度
			public int calculateLinkButtonMaxWidth() throws JspException 
			{
				if (sMatrix == null)
					sMatrix = this.initButtonGroupMatrix();

				// Stays 0 when there are only messages or empty lines, which sends the width
				// calculation into its minimum-width branch.
				int maxWidth = 0;

				for (int i = 0; i < sMatrix.getSegmentLineList().size(); i++)
				{
					SegmentLine line = sMatrix.getSegmentLine(i + 1);
					
					if (line.getItemList().size() == 0) 
					{						
						int curEleWidth = 0;

						continue;
					}
					else 
					{
						for (int j = 0; j < line.getItemList().size(); j++) 
						{
							SegmentElementImplI curEle = line.getItemList().get(j);

							int curEleWidth = 0;
							// Message text is excluded, so the length of a message never affects
							// column width.
							if(curEle instanceof SegmentMessageTagImpl)
							{
								 curEleWidth = 0;
							}
							else 
							{
								curEleWidth = curEle.calculateElementWidth();
							}
							
							if (curEleWidth > maxWidth) 
							{
								maxWidth = curEleWidth;
							}
						}//for:每个元素
					}
				}// for:每行

				return maxWidth;
			}

			//计算下拉框高度，常规元素高度为28
			public int calculateButtonGroupHeight() throws JspException
			{
				if (sMatrix == null)
					sMatrix = this.initButtonGroupMatrix();

				// Per-column pixel width handed to message tags for measuring their text;
				// buttonGroupColspan must be nonzero here. Example: a width of 472 with 2 columns
				// gives (472 - 12 - 12) / 2 = 224 px, so a full-row message is measured at 448 px.
				int colspanWidth = (buttonGroupWidth - LINKBUTTONGROUP_TABLE_MARGIN_LEFT - LINKBUTTONGROUP_TABLE_MARGIN_RIGHT)
						/ buttonGroupColspan;
				int totalHeight = 0;
				
				for (int i = 0; i < sMatrix.getSegmentLineList().size(); i++) 
				{
					SegmentLine line = sMatrix.getSegmentLine(i + 1);
					
					int lineHeight = 0;
					if (line.getItemList().size() == 0) 
					{
						// An empty line still takes one standard line height.
						lineHeight = SEGMENT_LINKBUTTONGROUP_BUTTONGROUP_LINEHEIGHT;
						
					}
					else 
					{
						int eleInLineMaxHeight = 0;
						for (int j = 0; j < line.getItemList().size(); j++) 
						{
							SegmentElementImplI curEle = line.getItemList().get(j);
							int curEleColspan = curEle.getItemColspan();
							// A zero colspan is treated as spanning the whole row.
							if (curEleColspan == 0)
							{
								curEleColspan = buttonGroupColspan;
							}
							
							int curEleHeight = 0;
							if(curEle instanceof SegmentMessageTagImpl)
							{
								// A message is measured at the width of its spanned columns, and
								// 12 px is taken off the result.
								curEleHeight = curEle.calculateElementHeight(colspanWidth * curEleColspan)-12;
							}
							else
							{
								// Buttons take the fixed line height whatever the length of their
								// text.
								curEleHeight = SEGMENT_LINKBUTTONGROUP_BUTTONGROUP_LINEHEIGHT;
							}
							
							// 取最大值
							if (curEleHeight > eleInLineMaxHeight) 
							{
								eleInLineMaxHeight = curEleHeight;
							}
						}
						
						lineHeight = eleInLineMaxHeight;
					}
					
					totalHeight += lineHeight;
				}
								
				// 5 px of bottom padding plus 1 px; for example, three button lines of height H
				// give 3H + 6.
				totalHeight += LINKBUTTONGROUP_TABLE_MARGIN_BOTTOM;
				totalHeight += 1;

				return totalHeight;
			}

			//计算列数
			public int calculateButtonGroupColspan() throws JspException 
			{
				try 
				{
					final int CHN_CHAR_WIDTH_PX = CH_CHAR_WIDTH;
					
					if (sMatrix == null)
						sMatrix = this.initButtonGroupMatrix();

					// Computed once and then reused by calculateButtonGroupWidth; it is recomputed
					// on a later call only while the result is still 0.
					if (maxLinkButtonLength == 0) 
					{
						maxLinkButtonLength = calculateLinkButtonMaxWidth();
					}

					int buttonGroupColspan = 0;
					
					// Example: 6 lines whose widest button is 196 px (14 wide characters) gives
					// 196 <= 14 * 15 = 210, so three columns. With 5 lines, or a 211 px button,
					// the result is two columns.
					if (sMatrix.getSegmentLineList().size() > 5 && maxLinkButtonLength <= CHN_CHAR_WIDTH_PX * MAX_CHARACTER_THREECOL) 
					{
						buttonGroupColspan = 3;
					} 
					else 
					{
						buttonGroupColspan = 2;
					}

					return buttonGroupColspan;
				} 
				catch (JspException e) 
				{
					throw new JspException("计算标签【linkButtonGroup】下拉框列数【colspan】出错！", e);
				}
			}

			//指定列数,计算只针对常规的按钮(linkButton)
			public int calculateButtonGroupWidth() throws JspException 
			{
				try
				{
					final int CHN_CHAR_WIDTH_PX = CH_CHAR_WIDTH;

					// 以中文字符宽度为准
					if (sMatrix == null)
						sMatrix = this.initButtonGroupMatrix();

					if (maxLinkButtonLength == 0) 
					{
						maxLinkButtonLength = calculateLinkButtonMaxWidth();
					}

					// Computed here only when unset, so a value already set through
					// setButtonGroupColspan is kept.
					if (buttonGroupColspan == 0) 
					{
						buttonGroupColspan = calculateButtonGroupColspan();
					}

					int buttonGroupWidth = 0;

					// Any count other than 2 uses the three-column bounds.
					if (buttonGroupColspan == 2) 
					{
						if (maxLinkButtonLength <= MIN_CHARACTER_TOWCOL * CHN_CHAR_WIDTH_PX)
						{
							buttonGroupWidth = MIN_LINKBUTTONGROUP_WIDTH_TOWCOL;
						} 
						else if (maxLinkButtonLength > MAX_CHARACTER_TOWCOL * CHN_CHAR_WIDTH_PX)
						{
							buttonGroupWidth = MAX_LINKBUTTONGROUP_WIDTH_TOWCOL;
						} 
						else 
						{
							// Between the bounds, the width is the widest button per column, plus
							// two 12 px gaps per column, plus the 24 px of margins. Example: 200
							// px with 2 columns gives 400 + 24 + 24 + 24 = 472.
							buttonGroupWidth = maxLinkButtonLength * buttonGroupColspan + LINKBUTTONGROUP_BETWEEN_EUR_WIDTH*buttonGroupColspan + LINKBUTTONGROUP_BETWEEN_EUR_WIDTH*buttonGroupColspan + LINKBUTTONGROUP_TABLE_MARGIN_LEFT + LINKBUTTONGROUP_TABLE_MARGIN_RIGHT;
						}
					} 
					else 
					{
						if (maxLinkButtonLength <= MIN_CHARACTER_THREECOL * CHN_CHAR_WIDTH_PX) 
						{
							buttonGroupWidth = MIN_LINKBUTTONGROUP_WIDTH_THREECOL;
						} 
						else if (maxLinkButtonLength > MAX_CHARACTER_THREECOL * CHN_CHAR_WIDTH_PX)
						{
							buttonGroupWidth = MAX_LINKBUTTONGROUP_WIDTH_THREECOL;
						} 
						else 
						{							
							// Example: 182 px with 3 columns gives 546 + 36 + 36 + 24 = 642.
							buttonGroupWidth = maxLinkButtonLength * buttonGroupColspan + LINKBUTTONGROUP_BETWEEN_EUR_WIDTH*buttonGroupColspan + LINKBUTTONGROUP_BETWEEN_EUR_WIDTH*buttonGroupColspan + LINKBUTTONGROUP_TABLE_MARGIN_LEFT + LINKBUTTONGROUP_TABLE_MARGIN_RIGHT;
						}
					}
					
					return buttonGroupWidth;
				}
				catch (JspException e)
				{
					throw new JspException("计算标签【linkButtonGroup】下拉框列数【colspan】出错！", e);
				}
			}

			public void setColspan(int colspan)
			{
				this.colspan = colspan;
			}

			public int getColspan() 
			{
				return colspan;
			}

			public void setButtonGroupColspan(int buttonGroupColspan) 
			{
				this.buttonGroupColspan = buttonGroupColspan;
			}

			public int getButtonGroupColspan() 
			{
				return buttonGroupColspan;
			}

			public void setButtonGroupWidth(int buttonGroupWidth) 
			{
				this.buttonGroupWidth = buttonGroupWidth;
			}

			public int getButtonGroupWidth() 
			{
				return buttonGroupWidth;
			}

			public int calculateElementWidth() throws JspException 
			{
				final int CHN_CHAR_WIDTH_PX = 14;
				final int ENG_CHAR_WIDTH_PX = 8;

				// Weights the counts from StringUtil.getChnNumber and StringUtil.getchrNumber at
				// 14 px and 8 px; for example, counts of 3 and 4 give 42 + 32 = 74 px.
				int valueWidthInPx = StringUtil.getChnNumber(value)
						* CHN_CHAR_WIDTH_PX + StringUtil.getchrNumber(value)
						* ENG_CHAR_WIDTH_PX;
				return valueWidthInPx;
			}

			
}
