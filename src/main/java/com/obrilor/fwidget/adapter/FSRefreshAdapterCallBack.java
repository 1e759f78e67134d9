package com.obrilor.fwidget.adapter;

/** Items to insert into a shown list later, each with the position it goes to. */
public interface FSRefreshAdapterCallBack {

	class Current<T> {
		public int position;
		public T t;
	}
}
