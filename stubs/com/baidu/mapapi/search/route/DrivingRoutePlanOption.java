package com.baidu.mapapi.search.route;

/**
 * Stand-in for the Baidu Map SDK driving route request: from and to nodes.
 */
public class DrivingRoutePlanOption {

    PlanNode from;
    PlanNode to;

    public DrivingRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public DrivingRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }

    public PlanNode getFrom() {
        return from;
    }

    public PlanNode getTo() {
        return to;
    }
}
