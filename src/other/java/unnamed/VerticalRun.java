/*
 * Resolves one widget's vertical layout as graph nodes: start, end, a baseline center and the
 * height dimension. resolve() builds the graph, fixing the height when the widget is measured or
 * its behaviour allows, then linking start, end and center to the nodes of connected anchors or
 * the parent, with fixed offsets when the height is known and through the dimension node when it
 * is not. apply() turns ready targets into concrete positions using margins, bias, percentage and
 * ratio, and updateBaseline copies the resolved start into the widget's y. reset and
 * resetVariables clear the nodes and resolved flags.
 */
package unnamed;

import java.util.ArrayList;

public final class VerticalRun extends WidgetRun {
    /**
     * Baseline position node, linked baselineDistance below start whenever the widget has a
     * baseline.
     */
    public DependencyNode center;
    /**
     * Assigned in resolve only when the widget has a baseline, and passed as the dimension that
     * ties center to start.
     */
    public CenterDimensionNode centerDependency;

    public VerticalRun(LayoutWidget constraintWidget) {
        super(constraintWidget);
    }

    @Override
    public final void apply(Dependency widgetRun) {
        // Run type ordinal 3 is handled wholly by applyCenter on the top and bottom anchors; every
        // other type goes through the node logic below.
        if (OrdinalUtil.ordinal(this.runType) != 3) {
            DimensionNode dimension = this.dimension;
            // The height is sized here only when the dimension is ready, still unresolved and the
            // behaviour is 3; matchDefaultHeight picks the source.
            if (dimension.ready && !dimension.resolved && this.dimensionBehavior == 3) {
                LayoutWidget widget = this.widget;
                int matchDefault = widget.matchDefaultHeight;
                // Mode 2 scales the parent's resolved height by percentHeight and rounds half up:
                // parent 300 with percentHeight 0.25 gives 75. An unresolved parent leaves the
                // height pending.
                if (matchDefault == 2) {
                    LayoutWidget parent = widget.parent;
                    if (parent != null) {
                        DependencyNode parentDimension = parent.verticalRun.dimension;
                        if (parentDimension.resolved) {
                            dimension.resolve((int) (parentDimension.value * widget.percentHeight + 0.5f));
                        }
                    }
                } else if (matchDefault == 3) {
                    // Mode 3 waits for the horizontal dimension and derives the height from it.
                    DependencyNode otherDimension = widget.horizontalRun.dimension;
                    if (otherDimension.resolved) {
                        // Height follows the resolved width through the ratio
                        int ratioSide = widget.ratioSide;
                        // ratioSide -1 and 1 divide the width by ratio, 0 multiplies, and any
                        // other side gives 0: width 200 with ratio 2 yields 400 for side 0 and 100
                        // for sides 1 and -1.
                        if (ratioSide != -1) {
                            if (ratioSide == 0) {
                                dimension.resolve((int) (otherDimension.value * widget.ratio + 0.5f));
                            } else if (ratioSide == 1) {
                                dimension.resolve((int) (otherDimension.value / widget.ratio + 0.5f));
                            } else {
                                dimension.resolve(0);
                            }
                        } else {
                            dimension.resolve((int) (otherDimension.value / widget.ratio + 0.5f));
                        }
                    }
                }
            }
            DependencyNode start = this.start;
            ArrayList startTargets = start.targets;
            // Positions are computed only when both start and end are ready and at least one of
            // start, end or height is still unresolved.
            if (start.ready) {
                DependencyNode end = this.end;
                ArrayList endTargets = end.targets;
                if (end.ready && (!start.resolved || !end.resolved || !dimension.resolved)) {
                    // With match-default width 0 outside a chain, the widget stretches between its
                    // first start and end targets: target 100 with margin 8 and target 400 with
                    // margin -8 give start 108, end 392 and height 284, and the method returns.
                    if (!dimension.resolved && this.dimensionBehavior == 3 && this.widget.matchDefaultWidth == 0 && !this.widget.isInChain()) {
                        DependencyNode startTarget = (DependencyNode) startTargets.get(0);
                        DependencyNode endTarget = (DependencyNode) endTargets.get(0);
                        int startPosition = startTarget.value + start.margin;
                        int endPosition = endTarget.value + end.margin;
                        start.resolve(startPosition);
                        end.resolve(endPosition);
                        dimension.resolve(endPosition - startPosition);
                        return;
                    }
                    // Match-constraints type 1 takes the span between targets but never more than
                    // dimension.limit: span 284 with limit 200 resolves 200, then falls through to
                    // positioning.
                    if (!dimension.resolved && this.dimensionBehavior == 3 && this.matchConstraintsType == 1 && startTargets.size() > 0 && endTargets.size() > 0) {
                        DependencyNode startTarget = (DependencyNode) startTargets.get(0);
                        DependencyNode endTarget = (DependencyNode) endTargets.get(0);
                        int startPosition = startTarget.value + start.margin;
                        int available = (endTarget.value + end.margin) - startPosition;
                        int limit = dimension.limit;
                        if (available < limit) {
                            dimension.resolve(available);
                        } else {
                            dimension.resolve(limit);
                        }
                    }
                    // Once the height is known the free space, span minus height, is split by
                    // bias: start 108, end 392, height 200 and bias 0.5 give start (int)(84 * 0.5
                    // + 108.5) = 150 and end 350.
                    if (dimension.resolved && startTargets.size() > 0 && endTargets.size() > 0) {
                        DependencyNode startTarget = (DependencyNode) startTargets.get(0);
                        DependencyNode endTarget = (DependencyNode) endTargets.get(0);
                        int startPosition = startTarget.value;
                        int startWithMargin = start.margin + startPosition;
                        int endPosition = endTarget.value;
                        int endWithMargin = end.margin + endPosition;
                        float bias = this.widget.verticalBias;
                        if (startTarget == endTarget) {
                            // Both sides on the same target: center without margins
                            bias = 0.5f;
                        } else {
                            startPosition = startWithMargin;
                            endPosition = endWithMargin;
                        }
                        start.resolve((int) (((endPosition - startPosition) - dimension.value) * bias + (startPosition + 0.5f)));
                        end.resolve(start.value + dimension.value);
                        return;
                    }
                    return;
                }
            }
            return;
        }
        applyCenter(this.widget.topAnchor, this.widget.bottomAnchor, 1);
    }

    @Override
    public final void resolve() {
        DependencyNode center = this.center;
        LayoutWidget widget = this.widget;
        boolean measured = widget.measured;
        DimensionNode dimension = this.dimension;
        // A measured widget fixes the height from its current height before any linking.
        if (measured) {
            dimension.resolve(widget.getHeight());
        }
        boolean dimensionResolved = dimension.resolved;
        ArrayList dependencies = dimension.dependencies;
        ArrayList targets = dimension.targets;
        DependencyNode end = this.end;
        DependencyNode start = this.start;
        if (!dimensionResolved) {
            LayoutWidget current = this.widget;
            // The vertical behaviour is read from index 1 of dimensionBehaviors and cached for
            // apply and canSkip.
            this.dimensionBehavior = current.dimensionBehaviors[1];
            if (current.hasBaseline) {
                this.centerDependency = new CenterDimensionNode(this);
            }
            int behavior = this.dimensionBehavior;
            if (behavior != 3) {
                // Behaviour 4 inside a parent with behaviour 1 takes the parent's height minus
                // both margins, so parent 500 with margins 10 and 20 gives 470, ties start and end
                // to the parent's, and links nothing else.
                if (behavior == 4) {
                    LayoutWidget parent = this.widget.parent;
                    if (parent != null && parent.dimensionBehaviors[1] == 1) {
                        int height = parent.getHeight() - this.widget.topAnchor.getMargin() - this.widget.bottomAnchor.getMargin();
                        addTarget(start, parent.verticalRun.start, this.widget.topAnchor.getMargin());
                        addTarget(end, parent.verticalRun.end, -this.widget.bottomAnchor.getMargin());
                        dimension.resolve(height);
                        return;
                    }
                }
                // Behaviour 1 takes the widget's current height.
                if (behavior == 1) {
                    dimension.resolve(this.widget.getHeight());
                }
            }
        } else if (this.dimensionBehavior == 4) {
            // An already resolved height with behaviour 4 only needs start and end tied to a
            // behaviour-1 parent; all other linking is skipped.
            LayoutWidget current = this.widget;
            LayoutWidget parent = current.parent;
            if (parent != null && parent.dimensionBehaviors[1] == 1) {
                addTarget(start, parent.verticalRun.start, current.topAnchor.getMargin());
                addTarget(end, parent.verticalRun.end, -this.widget.bottomAnchor.getMargin());
                return;
            }
        }
        boolean resolved = dimension.resolved;
        // With a known height on a measured widget every link is a fixed offset, tried in this
        // order: both vertical anchors, top only, bottom only, baseline, then placement at the
        // widget's y inside its parent.
        if (resolved && this.widget.measured) {
            LayoutWidget current = this.widget;
            Anchor[] anchors = current.anchors;
            Anchor topAnchor = anchors[2];
            Anchor topTarget = topAnchor.target;
            if (topTarget != null && anchors[3].target != null) {
                // In a chain only the margins are recorded, the bottom one negated so end sits
                // that far above its target; otherwise start and end are linked to their targets
                // and flagged as delegated.
                if (current.isInChain()) {
                    start.margin = this.widget.anchors[2].getMargin();
                    end.margin = -this.widget.anchors[3].getMargin();
                } else {
                    DependencyNode startTarget = WidgetRun.getTarget(this.widget.anchors[2]);
                    if (startTarget != null) {
                        addTarget(start, startTarget, this.widget.anchors[2].getMargin());
                    }
                    DependencyNode endTarget = WidgetRun.getTarget(this.widget.anchors[3]);
                    if (endTarget != null) {
                        addTarget(end, endTarget, -this.widget.anchors[3].getMargin());
                    }
                    start.delegated = true;
                    end.delegated = true;
                }
                if (this.widget.hasBaseline) {
                    addTarget(center, start, this.widget.baselineDistance);
                    return;
                }
                return;
            }
            if (topTarget != null) {
                DependencyNode startTarget = WidgetRun.getTarget(topAnchor);
                if (startTarget != null) {
                    addTarget(start, startTarget, this.widget.anchors[2].getMargin());
                    // End sits a full height below start; the bottom-only case mirrors this with
                    // start at end minus the height.
                    addTarget(end, start, dimension.value);
                    if (this.widget.hasBaseline) {
                        addTarget(center, start, this.widget.baselineDistance);
                        return;
                    }
                    return;
                }
                return;
            }
            Anchor bottomAnchor = anchors[3];
            if (bottomAnchor.target != null) {
                DependencyNode endTarget = WidgetRun.getTarget(bottomAnchor);
                if (endTarget != null) {
                    addTarget(end, endTarget, -this.widget.anchors[3].getMargin());
                    addTarget(start, end, -dimension.value);
                }
                if (this.widget.hasBaseline) {
                    addTarget(center, start, this.widget.baselineDistance);
                    return;
                }
                return;
            }
            Anchor baselineAnchor = anchors[4];
            if (baselineAnchor.target != null) {
                DependencyNode baselineTarget = WidgetRun.getTarget(baselineAnchor);
                if (baselineTarget != null) {
                    // Center sits on the baseline target, start sits baselineDistance above it,
                    // and end sits the height below start.
                    addTarget(center, baselineTarget, 0);
                    addTarget(start, center, -this.widget.baselineDistance);
                    addTarget(end, start, dimension.value);
                    return;
                }
                return;
            }
            // Helper widgets, widgets without a parent and widgets whose anchor 7 has a target get
            // no links.
            if ((current instanceof HelperWidget) || current.parent == null || current.getAnchor(7).target != null) {
                return;
            }
            addTarget(start, this.widget.parent.verticalRun.start, this.widget.getY());
            addTarget(end, start, dimension.value);
            if (this.widget.hasBaseline) {
                addTarget(center, start, this.widget.baselineDistance);
                return;
            }
            return;
        }
        // An unknown height with behaviour 3 makes the dimension wait on another dimension and
        // lists start and end among its dependencies so they follow it.
        if (!resolved && this.dimensionBehavior == 3) {
            LayoutWidget current = this.widget;
            int matchDefault = current.matchDefaultHeight;
            // Mode 2 waits on the parent's height, which apply scales by the percentage.
            if (matchDefault == 2) {
                LayoutWidget parent = current.parent;
                if (parent != null) {
                    DependencyNode parentDimension = parent.verticalRun.dimension;
                    targets.add(parentDimension);
                    parentDimension.dependencies.add(dimension);
                    dimension.delegated = true;
                    dependencies.add(start);
                    dependencies.add(end);
                }
            } else if (matchDefault == 3 && !current.isInChain() && this.widget.matchDefaultWidth != 3) {
                // Mode 3 waits on the horizontal dimension, but only outside a chain and when the
                // width is not itself in mode 3.
                DependencyNode ratioDimension = this.widget.horizontalRun.dimension;
                targets.add(ratioDimension);
                ratioDimension.dependencies.add(dimension);
                dimension.delegated = true;
                dependencies.add(start);
                dependencies.add(end);
            }
        } else {
            // Any other case registers this run itself as a dependency of its dimension.
            dimension.addDependency(this);
        }
        LayoutWidget current = this.widget;
        Anchor[] anchors = current.anchors;
        Anchor topAnchor = anchors[2];
        Anchor topTarget = topAnchor.target;
        // Reached when the height is unresolved or the widget unmeasured, so links go through
        // dimension nodes instead of fixed values.
        if (topTarget != null && anchors[3].target != null) {
            if (current.isInChain()) {
                start.margin = this.widget.anchors[2].getMargin();
                end.margin = -this.widget.anchors[3].getMargin();
            } else {
                // With both sides connected outside a chain, the run registers on both targets and
                // sets run type 4 instead of linking start and end directly, leaving positions to
                // apply.
                DependencyNode startTarget = WidgetRun.getTarget(this.widget.anchors[2]);
                DependencyNode endTarget = WidgetRun.getTarget(this.widget.anchors[3]);
                if (startTarget != null) {
                    startTarget.addDependency(this);
                }
                if (endTarget != null) {
                    endTarget.addDependency(this);
                }
                this.runType = 4;
            }
            if (this.widget.hasBaseline) {
                addTargetWithDimension(center, start, 1, this.centerDependency);
            }
        } else if (topTarget != null) {
            DependencyNode startTarget = WidgetRun.getTarget(topAnchor);
            if (startTarget != null) {
                addTarget(start, startTarget, this.widget.anchors[2].getMargin());
                // End follows start by one times the height once the dimension resolves; the
                // factor -1 in the bottom-only case places start above end instead.
                addTargetWithDimension(end, start, 1, dimension);
                if (this.widget.hasBaseline) {
                    addTargetWithDimension(center, start, 1, this.centerDependency);
                }
                // A ratio-bound height whose horizontal run also has behaviour 3 becomes a
                // dependency of that dimension, with ownerRun pointing back to this run.
                if (this.dimensionBehavior == 3 && this.widget.ratio > 0.0f) {
                    WidgetRun horizontalRun = this.widget.horizontalRun;
                    if (horizontalRun.dimensionBehavior == 3) {
                        horizontalRun.dimension.dependencies.add(dimension);
                        targets.add(this.widget.horizontalRun.dimension);
                        dimension.ownerRun = this;
                    }
                }
            }
        } else {
            Anchor bottomAnchor = anchors[3];
            if (bottomAnchor.target != null) {
                DependencyNode endTarget = WidgetRun.getTarget(bottomAnchor);
                if (endTarget != null) {
                    addTarget(end, endTarget, -this.widget.anchors[3].getMargin());
                    addTargetWithDimension(start, end, -1, dimension);
                    if (this.widget.hasBaseline) {
                        addTargetWithDimension(center, start, 1, this.centerDependency);
                    }
                }
            } else {
                Anchor baselineAnchor = anchors[4];
                if (baselineAnchor.target != null) {
                    DependencyNode baselineTarget = WidgetRun.getTarget(baselineAnchor);
                    if (baselineTarget != null) {
                        addTarget(center, baselineTarget, 0);
                        // Start sits above center by the baseline node's value, and end sits the
                        // height below start.
                        addTargetWithDimension(start, center, -1, this.centerDependency);
                        addTargetWithDimension(end, start, 1, dimension);
                    }
                } else if (!(current instanceof HelperWidget)) {
                    LayoutWidget parent = current.parent;
                    if (parent != null) {
                        // Without any vertical anchor a non-helper widget is placed at its y
                        // offset from the parent's start.
                        addTarget(start, parent.verticalRun.start, current.getY());
                        addTargetWithDimension(end, start, 1, dimension);
                        if (this.widget.hasBaseline) {
                            addTargetWithDimension(center, start, 1, this.centerDependency);
                        }
                        if (this.dimensionBehavior == 3 && this.widget.ratio > 0.0f) {
                            WidgetRun horizontalRun = this.widget.horizontalRun;
                            if (horizontalRun.dimensionBehavior == 3) {
                                horizontalRun.dimension.dependencies.add(dimension);
                                targets.add(this.widget.horizontalRun.dimension);
                                dimension.ownerRun = this;
                            }
                        }
                    }
                }
            }
        }
        // A dimension with no targets has nothing to wait on and is marked ready at once.
        if (targets.size() == 0) {
            dimension.ready = true;
        }
    }

    @Override
    public final void updateBaseline() {
        DependencyNode start = this.start;
        // The widget's y changes only once start is resolved; otherwise it keeps its old value.
        if (start.resolved) {
            this.widget.y = start.value;
        }
    }

    @Override
    public final void reset() {
        this.runGroup = null;
        this.start.clear();
        this.end.clear();
        this.center.clear();
        this.dimension.clear();
        this.resolved = false;
    }

    @Override
    public final boolean canSkip() {
        // Only a behaviour-3 height with a non-zero matchDefaultHeight needs this run; every other
        // case can be skipped.
        return this.dimensionBehavior != 3 || this.widget.matchDefaultHeight == 0;
    }

    /**
     * Unlike reset, this keeps the run group and clears only the dimension's resolved flag rather
     * than the whole dimension node, while forcing resolved to false on start, end and center.
     */
    public final void resetVariables() {
        this.resolved = false;
        DependencyNode start = this.start;
        start.clear();
        start.resolved = false;
        DependencyNode end = this.end;
        end.clear();
        end.resolved = false;
        DependencyNode center = this.center;
        center.clear();
        center.resolved = false;
        this.dimension.resolved = false;
    }

    @Override
    public final String toString() {
        return "VerticalRun " + this.widget.debugName;
    }
}
