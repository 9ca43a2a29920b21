package app;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items with an optional header row before them and an
 * optional footer row after them. Item rows report view type -1 from getItemViewType, so a
 * subclass can refine it; header and footer rows keep their own types.
 *
 * @param <VH> holder type
 * @param <H> header model
 * @param <T> item model
 * @param <F> footer model
 */
public abstract class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder, H, T, F>
		extends RecyclerView.Adapter<VH> {

	protected static final int TYPE_HEADER = Integer.MIN_VALUE;
	protected static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
	protected static final int TYPE_ITEM = -1;

	private final List<T> items = new ArrayList<>();
	private H header;
	private F footer;

	public abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

	protected abstract VH onCreateHeaderViewHolder(ViewGroup parent, int viewType);

	protected abstract VH onCreateFooterViewHolder(ViewGroup parent, int viewType);

	protected abstract void onBindHeaderViewHolder(VH holder, int position);

	protected abstract void onBindFooterViewHolder(VH holder, int position);

	protected abstract void onBindItemViewHolder(VH holder, int position);

	public void setItems(List<T> items) {
		this.items.clear();
		if (items != null) {
			this.items.addAll(items);
		}
	}

	public void setHeader(H header) {
		this.header = header;
	}

	public H getHeader() {
		return header;
	}

	public void setFooter(F footer) {
		this.footer = footer;
	}

	public boolean hasHeader() {
		return header != null;
	}

	public boolean hasFooter() {
		return footer != null;
	}

	/**
	 * The item at an adapter position, which counts the header row when there is one.
	 */
	public T getItem(int position) {
		return items.get(position - (hasHeader() ? 1 : 0));
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	private boolean isHeader(int position) {
		return hasHeader() && position == 0;
	}

	private boolean isFooter(int position) {
		return hasFooter() && position == getItemCount() - 1;
	}

	@Override
	public int getItemCount() {
		return items.size() + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		if (isHeader(position)) {
			return TYPE_HEADER;
		}
		if (isFooter(position)) {
			return TYPE_FOOTER;
		}
		return TYPE_ITEM;
	}

	@Override
	public VH onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_HEADER) {
			return onCreateHeaderViewHolder(parent, viewType);
		}
		if (viewType == TYPE_FOOTER) {
			return onCreateFooterViewHolder(parent, viewType);
		}
		return onCreateItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(VH holder, int position) {
		if (isHeader(position)) {
			onBindHeaderViewHolder(holder, position);
		} else if (isFooter(position)) {
			onBindFooterViewHolder(holder, position);
		} else {
			onBindItemViewHolder(holder, position);
		}
	}
}
