package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

/** The sort orders and filter rows a media channel offers. */
public class FSMediaFiltersEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private Order orders;
    private ArrayList<Filter> filters;

    public Order getOrders() {
        return orders;
    }

    public List<Filter> getFilters() {
        return filters;
    }
}
