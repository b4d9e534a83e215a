package com.norrolix.common.gui.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Table viewer over an array of row objects. The rows are kept in {@link #elements}, which the
 * content provider returns, so reordering that array and calling refresh() reorders the table.
 * Column indexes given to the hooks are data column indexes: the optional row-number column
 * (isRowHeaderVisible) is not counted.
 */
public class CommonTableViewer extends TableViewer {

	/** The rows, in display order. */
	protected Object[] elements = new Object[0];

	private final Map<Integer, CellEditor> cellEditors = new HashMap<Integer, CellEditor>();

	/** 1 when the row-number column is shown, else 0. */
	private int headerColumns;

	private int rowHeight = -1;

	public CommonTableViewer(Composite parent, int style) {
		super(parent, style);
		setContentProvider((IStructuredContentProvider) input -> elements);
		setLabelProvider(new TableLabelProvider());
		setCellModifier(new CellModifier());
	}

	/**
	 * Creates one column per title (after the row-number column if shown) and shows the rows.
	 */
	public void setElements(String[] columnTitles, Object[] rows) {
		Table table = getTable();
		for (TableColumn column : table.getColumns()) {
			column.dispose();
		}
		table.setHeaderVisible(isHeaderVisible());
		table.setLinesVisible(isLinesVisible());
		headerColumns = isRowHeaderVisible() ? 1 : 0;
		if (headerColumns == 1) {
			TableColumn column = new TableColumn(table, SWT.CENTER);
			column.setWidth(40);
		}
		for (int i = 0; i < columnTitles.length; i++) {
			TableColumn column = new TableColumn(table, getColumnStyle(i));
			column.setText(columnTitles[i] == null ? "" : columnTitles[i]);
			column.setWidth(getColumnWidth(i));
		}
		applyCellEditors();
		elements = rows == null ? new Object[0] : Arrays.copyOf(rows, rows.length, Object[].class);
		setInput(elements);
	}

	public Object[] getElements() {
		return elements;
	}

	public int getElementCount() {
		return elements.length;
	}

	public Object getElement(int index) {
		return elements[index];
	}

	/** Row index of the element, or -1. */
	public int indexOf(Object element) {
		for (int i = 0; i < elements.length; i++) {
			if (Objects.equals(elements[i], element)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void add(Object[] toAdd) {
		Object[] newElements = Arrays.copyOf(elements, elements.length + toAdd.length);
		System.arraycopy(toAdd, 0, newElements, elements.length, toAdd.length);
		elements = newElements;
		super.add(toAdd);
	}

	@Override
	public void remove(Object[] toRemove) {
		List<Object> list = new ArrayList<Object>(Arrays.asList(elements));
		list.removeAll(Arrays.asList(toRemove));
		elements = list.toArray();
		super.remove(toRemove);
		if (headerColumns == 1) {
			refresh();
		}
	}

	/** The selected rows in table order. */
	public Object[] getSelectionElements() {
		Object[] selected = getStructuredSelection().toArray();
		Arrays.sort(selected, Comparator.comparingInt(this::indexOf));
		return selected;
	}

	public void selectElements(Object[] toSelect) {
		setSelection(new StructuredSelection(toSelect), true);
	}

	/** Selects the row at the index (notifying selection listeners). */
	public void setSelection(int rowIndex) {
		if (rowIndex >= 0 && rowIndex < elements.length) {
			selectElements(new Object[] { elements[rowIndex] });
		}
	}

	public void setRowHeight(int height) {
		if (rowHeight < 0) {
			getTable().addListener(SWT.MeasureItem, e -> e.height = rowHeight);
		}
		rowHeight = height;
	}

	/** Sets the editor of a data column; its values go through canModify/modify. */
	public void setCellEditor(int column, CellEditor editor) {
		cellEditors.put(column, editor);
		applyCellEditors();
	}

	private void applyCellEditors() {
		int count = getTable().getColumnCount();
		if (count == 0) {
			return;
		}
		String[] properties = new String[count];
		CellEditor[] editors = new CellEditor[count];
		for (int i = 0; i < count; i++) {
			properties[i] = String.valueOf(i - headerColumns);
			editors[i] = cellEditors.get(i - headerColumns);
		}
		setColumnProperties(properties);
		setCellEditors(editors);
	}

	public boolean isHeaderVisible() {
		return true;
	}

	/** Whether a first column shows the row numbers. */
	public boolean isRowHeaderVisible() {
		return true;
	}

	public boolean isLinesVisible() {
		return true;
	}

	protected int getColumnWidth(int columnIndex) {
		return 100;
	}

	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}

	protected Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	protected Object getColumnText(Object element, int columnIndex) {
		return String.valueOf(element);
	}

	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}

	/** Called with the row object after a cell edit; refreshes the row. */
	protected void modify(Object element, int columnIndex, Object newValue) {
		refresh(element);
	}

	private class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return columnIndex < headerColumns ? null
					: CommonTableViewer.this.getColumnImage(element, columnIndex - headerColumns);
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (columnIndex < headerColumns) {
				return String.valueOf(indexOf(element) + 1);
			}
			Object text = CommonTableViewer.this.getColumnText(element, columnIndex - headerColumns);
			return text == null ? "" : text.toString();
		}
	}

	private class CellModifier implements ICellModifier {

		@Override
		public boolean canModify(Object element, String property) {
			int column = Integer.parseInt(property);
			return column >= 0 && CommonTableViewer.this.canModify(element, column);
		}

		@Override
		public Object getValue(Object element, String property) {
			Object text = getColumnText(element, Integer.parseInt(property));
			return text == null ? "" : text.toString();
		}

		@Override
		public void modify(Object element, String property, Object value) {
			Object row = element instanceof Item ? ((Item) element).getData() : element;
			CommonTableViewer.this.modify(row, Integer.parseInt(property), value);
		}
	}
}
