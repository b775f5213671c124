/*
 * Stacks children vertically, one per row, each placed at its left margin below the previous
 * child's outer height. onLayoutChanged remeasures only when the width changes and refits the
 * height when a positive new height differs. measureChildren rebuilds childPositions and
 * childSizes with one entry per child, copies each result onto the child's layout fields and sets
 * contentSize. It then calls alignLines once for each child.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.dom.HtmlTagUtil;
import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Size;

import java.util.ArrayList;

public class ListLayout extends BlockView {
	public ListLayout(HtmlNode node) {
		super(node);
	}

	/**
	 * The empty body means the superclass release is not called for this view.
	 */
	@Override
	public void release() {
	}

	@Override
	public void onLayoutChanged(int l, int t, int r, int b, Context context) {
		// l and t are taken as the new width and height and compared with contentSize.
		if (contentSize.width != l || contentSize.height != t) {

			if (l != contentSize.width) {
				contentSize.width = l;

				// Recalculate position/size information for the control
				int width = Math.max(l - margins.left
						- margins.right, 0);

				// Adjust position/size information for the lines
				lineGroups.clear();

				measureChildren(width, context);
			}

			// Make sure that the height is adjusted for the
			// new alignment height

			if (t > 0 && t != contentSize.height) {
				fitHeight(Math.max(t - margins.top
						- margins.bottom, 0));

			}
			// zOrder and offset carry this view's width and height, which is how measureChildren
			// stores them on each child too.
			zOrder = contentSize.width;
			offset = contentSize.height;
		}
	}

	@Override
	public void measureChildren(int width, Context context) {
		int topMargin = getStyleValue(0, 0);
		final int size = getChildCount();
		int offsetX = 0;
		int offsetY = margins.top;

		// Whatever inList says, both lists are replaced by new empty lists right after this.
		if (childPositions != null && !inList) {
			childPositions.clear();
		}

		if (childSizes != null && !inList) {
			childSizes.clear();
		}

		childPositions = 
				new ArrayList<Point2>(size);

		childSizes = 
				new ArrayList<Size>(size);

		int maxWidth = 0;

		// Fit the controls into the space
		final HtmlPage htmlPage = getPage();
        // The height of the start caret serves as the em size when a fixed height is resolved.
        Size startSize = new Size();
        Size endSize = new Size();
        getCaretBounds(startSize,endSize);
        int emSize = startSize.height;

		for (int count = 0; count < size; ++count) {

			HtmlElement control = getChild(count);
			if(control==null) continue;
			final int nodeType = control.getType();

			int controlMarginTop = control.styleSheet.getMarginTop(
					width, 0, nodeType);
			int controlMarginRight = control.styleSheet.getMarginRight(
					width, 0, nodeType);
			int controlMarginBottom = control.styleSheet.getMarginBottom(
					width, 0, nodeType);
			int controlMarginLeft = control.styleSheet.getMarginLeft(width,
					0, nodeType);

			// Children failing isNotFloating get empty entries, so entry indexes keep matching
			// child indexes.
			if (!control.isNotFloating()) {
				addPosition(new Point2(0, 0));
				addSize(new Size(0, 0));
				continue;
			}

			// -1 means the size is not fixed by the style
			int fixedWidth = control.styleSheet.getWidth(width, -1);
			int fixedHeight = control.styleSheet.getHeight(
					emSize, -1);
			int controlHeight = 0;

			// A fixed width is capped at the available width and then loses the margins. If the
			// margins exceed it, the child drops back to no fixed width and zero content width.
			// Example: width 300, fixed 320 and margins 10 and 10 give 280.
			if (fixedWidth > width) {
				fixedWidth = width;
			}

			int controlWidth;
			if (fixedWidth >= 0) {
				controlWidth = fixedWidth
						- controlMarginLeft
						- controlMarginRight;

				if (controlWidth < 0) {
					controlWidth = 0;
					fixedWidth = -1;
				} else {
					fixedWidth = controlWidth;
				}
			} else {
				controlWidth = width;
			}

			// A fixed height loses the top and bottom margins in the same way, falling back to no
			// fixed height if they exceed it.
			if (fixedHeight >= 0) {
				controlHeight = fixedHeight
						- controlMarginTop
						- controlMarginBottom;

				if (controlHeight < 0) {
					controlHeight = 0;
					fixedHeight = -1;
				} else {
					fixedHeight = controlHeight;
				}
			}

			// A child with zero content width gets empty entries and takes no vertical space.
			if (controlWidth > 0) {
				// Add the control to the line.
				if (controlMarginLeft + controlMarginRight
						+ controlWidth > width) {
					controlWidth = width - controlMarginLeft
							- controlMarginRight;
				}

				// Under partial layout only children flagged needsLayout are laid out again; the
				// others keep their earlier results.
				if (!htmlPage.partialLayout || control.needsLayout) {
					control.onLayoutChanged(controlWidth,
							controlHeight, fixedWidth,
							fixedHeight,context);
				}

				// Without a fixed width, the child's intrinsic width replaces the available width
				// and is then capped so that margins plus width fit.
				if (fixedWidth == -1) {
					controlWidth = control.getIntrinsicSize(0,context);
				}

				int outerWidth = controlMarginLeft
						+ controlMarginRight
						+ controlWidth;

				if (outerWidth > width) {
					controlWidth = width - controlMarginLeft
							- controlMarginRight;
					outerWidth = width;
				}

				// Position the control at the left margin

				addPosition(new Point2(controlMarginLeft 
						+ offsetX, controlMarginTop + offsetY));

				int rowWidth = outerWidth 
						+ offsetX;

				// The child's intrinsic height is used when no fixed height is set, for node type
				// 55, and for types with intrinsic height, overriding any fixed height in those
				// cases.
				if (fixedHeight == -1 || nodeType == 55 || HtmlTagUtil.hasIntrinsicHeight(nodeType)) {
					controlHeight = control.getIntrinsicSize(1,context);
				}

				Math.max(0, controlHeight + controlMarginTop
						+ controlMarginBottom);

				addSize(new Size(controlWidth,
						controlHeight));

				int outerHeight = controlHeight + (controlMarginTop + controlMarginBottom);

				// Position and size are read back by count; a skipped child holds empty entries, so
				// the lists stay in step with the children.
				if (getChildPositionCount() > count) {
					control.layoutX = getPosition(count).x;
					control.layoutY = getPosition(count).y;
				} else {
					control.layoutX = 0;
					control.layoutY = 0;
				}

				if (getChildSizeCount() > count) {
					control.zOrder = getSize(count).width;
					control.offset = getSize(count).height;
				} else {
					control.zOrder = 0;
					control.offset = 0;
				}

				control.outerHeight = control.offset
						+ controlMarginTop + controlMarginBottom;
				control.outerWidth = control.zOrder
						+ controlMarginLeft + controlMarginRight;
				control.marginLeft = controlMarginLeft;

				// Example: with top margin 8, a first child 40 high with vertical margins of 5 and
				// 5 moves offsetY from 8 to 58, and the next child's y is its own top margin plus
				// 58.
				offsetY = outerHeight + offsetY;

				maxWidth = Math.max(maxWidth, outerWidth);
			} else {
				addPosition(new Point2(0, 0));
				addSize(new Size(0, 0));
			}
		}

		// A set viewport width takes precedence over the measured width. The height is the stacked
		// height, which already includes the top margin, plus the bottom margin.
		if (viewportSize.width > 0) {
			contentSize.width = viewportSize.width;
		} else {
			contentSize.width = margins.left + maxWidth
					+ margins.right;
		}

		contentSize.height = margins.bottom + offsetY
				+ 0;

		int newWidth;
		// Lines are aligned across the full width only when this view's style fixes a positive
		// width, and otherwise across the widest child.
		if (styleSheet.getWidth(width, -1) > 0) {
			newWidth = width;
		} else {
			newWidth = maxWidth;
		}

		// alignLines is called with the same start and end index, so each child is aligned as its
		// own group and shifted by its outer height.
		for (int count = 0; count < size; ++count) {
			HtmlElement control = (HtmlElement) childViews.get(count);
			int topShift = control.outerHeight;

			// Move the line

			alignLines(count, count, topMargin, newWidth, childPositions,
					childSizes, topShift);
		}
	}
}
