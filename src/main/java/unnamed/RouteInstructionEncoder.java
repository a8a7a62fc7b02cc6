/*
 * Builds display labels for route records and encodes one navigation instruction as a stream of
 * int tokens taken from SoundIndex, alongside small helpers for look-ahead position, limits,
 * width, speed and distance along the node chain. encodeInstruction packs mode, link type,
 * maneuver, direction and speed into one int key, copies the token section found for that key,
 * then appends local-route and main-route tokens through emitDefaultToken, emitAltToken and
 * ensureCapacity. buildRouteLabel joins up to two records, each formatted by appendRouteName, with
 * an optional direction phrase. matchDistance and matchLimit both write into the static
 * scratchNode and scratchList, so any call to one overwrites the scratch state of the other and
 * concurrent calls interfere.
 */
package unnamed;

/**
 * Static helpers for building route labels and the spoken
 * instruction token stream.
 */
public final class RouteInstructionEncoder {

    /** Scratch node reused between calls; not thread-safe. */
    private static RouteNode scratchNode = new RouteNode();

    /** Scratch list reused between calls. */
    private static PathBuffer scratchList = new PathBuffer();

    /**
     * Distance from the previous node in the chain to this one, or the
     * length of the node's own polyline when that is not available.
     * Returns -1 if neither can be determined.
     */
    public static int matchDistance(DataAccess data, RouteNode node) {
        // Stays -1 when neither the chain distance nor the polyline length is found, so callers
        // must treat a negative result as unknown.
        int distance = -1;

        // Only selected nodes try the chain distance; unselected nodes go straight to the polyline
        // length below.
        if (node.selected) {
            boolean isCur = false;
            // A node whose id equals either of the first two current ids is one of the current
            // nodes, and no chain distance is computed for it.
            int[] curIds = data.getIds();
            if (curIds != null) {
                if (curIds[0] == node.id
                    || (curIds.length > 1 && curIds[1] == node.id)) {
                    isCur = true;
                }
            }

            if (!isCur) {
                int result;
                // writeState loads the node whose id is node.mode into the shared scratchNode, and
                // a result of 1 is treated as success; the scratch contents are overwritten on
                // every call.
                if ((result = data.writeState(node.mode, scratchNode)) == 1) {
                    // Only a positive depth gain counts: depth 500 against a predecessor at 350
                    // gives 150, while an equal or greater predecessor depth leaves -1 and falls
                    // through to the polyline.
                    if (scratchNode.depth < node.depth) {
                        distance = node.depth - scratchNode.depth;
                    }
                }
            }
        }

        if (distance < 0) {
            int result;

            // readPath fills the shared scratchList with the polyline of node.row, and its length
            // becomes the result only when the read returns 1.
            if ((result = data.readPath(node.row, scratchList)) == 1) {
                distance = PolylineUtil.routeLength(scratchList);
            }
        }

        return distance;
    }

    /**
     * Pick the route record whose index is 1 when the list has few lanes
     * (0 otherwise), falling back to a record with the other index.
     */
    public static LineBuffer pickPrimaryRoute(PathBuffer list) {
        int primaryIndex;
        int secondaryIndex;

        // Lane count alone decides which record index is preferred: two or fewer lanes prefer
        // index 1, otherwise index 0.
        if (hasFewLanes(list)) {
            primaryIndex = 1;
            secondaryIndex = 0;
        } else {
            primaryIndex = 0;
            secondaryIndex = 1;
        }

        LineBuffer record = null;
        LineBuffer fallback = null;
        // The scan stops at the first primary match, so the fallback is the last secondary record
        // seen before it; with laneCount 3 and indices [1, 2, 1, 0] the index-0 record is
        // returned, with [1, 2] the last index-1 record, and with no match at all the result is
        // null.
        for (int i = 0; i < list.count; i++) {
            LineBuffer path;
            path = list.records[i];
            if (path.index == primaryIndex) {
                record = path;
                break;
            } else if (path.index == secondaryIndex) {
                fallback = path;
            }
        }

        if (record != null) {
            return record;
        } else {
            return fallback;
        }
    }

    /**
     * Build the full junction label from up to two route records and
     * an optional direction text.
     */
    public static String buildRouteLabel(LineBuffer tolled, LineBuffer local, String direction) {
        StringBuffer buffer = new StringBuffer();

        // A stringOffset of -1 marks a record without text, and such a record adds nothing.
        if (tolled != null && tolled.stringOffset != -1) {
            appendRouteName(tolled, buffer);
        }
        // The slash is added whenever the local record has text, even if nothing precedes it, so a
        // label with only a local record starts with "/".
        if (local != null && local.stringOffset != -1) {
            buffer.append("/");
            appendRouteName(local, buffer);
        }

        // The direction phrase is Strings entry 594 followed by the direction text, separated from
        // any route names by a space.
        if (direction != null && direction.length() > 0) {
            String text;

            text = Strings.get(594);
            if (buffer.length() > 0) {
                buffer.append(" ");
                buffer.append(text);
            } else {
                // On an empty label the phrase's first letter is capitalised; substring(0, 1)
                // requires the looked-up text to be non-empty.
                String first = text.substring(0, 1);
                String rest = text.substring(1);
                String str = first.toUpperCase();

                buffer.append(str + rest);
            }
            buffer.append(" ");
            buffer.append(direction);
        }

        return buffer.toString();
    }

    /**
     * Encode a single navigation instruction into the buffer as a
     * series of int tokens.
     *
     * @param mode          navigation mode
     * @param type          link type
     * @param maneuver      maneuver code
     * @param direction     direction code
     * @param mergeLaneInfo when true the buffer is appended to instead of reset
     * @param buf           destination buffer
     * @param mainRoute     route record that is announced
     * @param count         value packed into the low 16 bits of a numbered-route token
     * @param currentRoute  route record compared against the main route
     * @param localRoute    local route record
     * @param speed         selector for the flags used in mode 5
     * @param includeTurn   selects the alternative lead-in token in mode 4
     */
    static void encodeInstruction(
            int mode, int type, int maneuver, int direction, boolean mergeLaneInfo,
            InstructionBuffer buf, LineBuffer mainRoute, int count,
            LineBuffer currentRoute, LineBuffer localRoute, int speed,
            boolean includeTurn) {

        // Position where the flag-keyed token section is written; equals buf.count once the merge
        // separator, if any, has been appended.
        int startPos;

        if (mergeLaneInfo) {
            int code;

            // Merging keeps the existing tokens and adds the code-2 separator only when that code
            // exists (non-negative); six slots are reserved although one is used here.
            if ((code = SoundIndex.lookupCode(2)) >= 0) {
                ensureCapacity(buf, buf.count + 6, true);
                buf.tokens[buf.count] = code;
                buf.count++;
            }
            startPos = buf.count;
        } else {
            // Resetting only the count reuses the token array, so stale values past count remain
            // but are ignored.
            buf.count = 0;
            startPos = 0;
        }

        // For link types 3 and 4, a local route with text replaces the caller's maneuver with 13,
        // which later sets the 0x10000 maneuver bits.
        if ((type == 4 || type == 3)
            && localRoute != null && !localRoute.getText().equals("")) {
            maneuver = 13;
        }

        // Direction codes map to values 1 to 7 in bits 24 to 26; any code not listed, such as 1, 5
        // or 9, leaves those bits zero.
        int directionBits = 0;
        switch (direction) {
        case 2:
            directionBits = 0x1000000;
            break;
        case 3:
            directionBits = 0x2000000;
            break;
        case 4:
            directionBits = 0x3000000;
            break;
        case 6:
            directionBits = 0x4000000;
            break;
        case 7:
            directionBits = 0x5000000;
            break;
        case 8:
            directionBits = 0x6000000;
            break;
        case 10:
            directionBits = 0x7000000;
            break;
        default:
            break;
        }

        int flags = 0;
        // allowAlt starts from mergeLaneInfo and is cleared by modes 2, 3 and 5 and by link type
        // 4, so only a merged instruction in mode 1, 4 or an unlisted mode with a link type other
        // than 4 can select the alternative maneuver bits.
        boolean allowAlt = mergeLaneInfo;
        // The mode fills the low three bits with 1 to 5; an unlisted mode leaves them zero.
        switch (mode) {
        case 1:
            flags = 1;
            break;
        case 2:
            allowAlt = false;
            flags = 2;
            break;
        case 3:
            allowAlt = false;
            flags = 4;
            break;
        case 4:
            flags = 3;
            break;
        case 5:
            allowAlt = false;
            flags = 5;
            break;
        default:
            break;
        }

        // The link type fills bits 4 to 6; any unlisted type is encoded like type 1.
        switch (type) {
        case 1:
            flags = flags | 0x10;
            break;
        case 2:
            flags = flags | 0x20;
            break;
        case 3:
            flags = flags | 0x30;
            break;
        case 4:
            allowAlt = false;
            flags = flags | 0x40;
            break;
        default:
            flags = flags | 0x10;
            break;
        }

        // Mode 2 stores the maneuver's low four bits in bits 8 to 11 instead of the coded bits 16
        // to 18, so maneuver 14 adds 0xE00.
        if (mode == 2) {
            flags = flags | ((maneuver & 0xf) << 8);
        } else {
            // Example: mode 1, type 2, maneuver 14, direction 3, not merging gives flags 0x21 plus
            // 0x20000 = 0x20021 and directionBits 0x2000000, so the lookup key is 0x2020021.
            switch (maneuver) {
            case 13:
                flags = flags | 0x10000;
                break;
            case 14:
                if (allowAlt) {
                    flags = flags | 0x50000;
                } else {
                    flags = flags | 0x20000;
                }
                break;
            case 15:
                if (allowAlt) {
                    flags = flags | 0x60000;
                } else {
                    flags = flags | 0x30000;
                }
                break;
            case 16:
                flags = flags | 0x40000;
                break;
            default:
                break;
            }
        }

        // Mode 5 also sets bits 28 to 31 from speed; the 0x80000000 and 0x90000000 values make the
        // key a negative int with the same bit pattern.
        if (mode == 5) {
            // Direction 1 without merging uses values 1 to 3, every other case 4 to 9; speed 0
            // with merging gives 0x90000000, speed 2 without merging and direction 4 gives
            // 0x50000000, and any speed other than 0 or 2 takes the default arm.
            if (direction == 1 && !mergeLaneInfo) {
                switch (speed) {
                case 0:
                    directionBits = directionBits | 0x30000000;
                    break;
                case 2:
                    directionBits = directionBits | 0x20000000;
                    break;
                default:
                    directionBits = directionBits | 0x10000000;
                }
            } else {
                switch (speed) {
                case 0:
                    if (mergeLaneInfo) {
                        directionBits = directionBits | 0x90000000;
                    } else {
                        directionBits = directionBits | 0x60000000;
                    }
                    break;
                case 2:
                    if (mergeLaneInfo) {
                        directionBits = directionBits | 0x80000000;
                    } else {
                        directionBits = directionBits | 0x50000000;
                    }
                    break;
                default:
                    if (mergeLaneInfo) {
                        directionBits = directionBits | 0x70000000;
                    } else {
                        directionBits = directionBits | 0x40000000;
                    }
                }
            }
        }

        int[] section;

        // A null section adds no tokens for the flags, but the local and main route steps below
        // still run.
        if ((section = SoundIndex.lookupFlags(flags | directionBits)) != null) {
            // startPos equals buf.count here, so adding section.length to count matches where the
            // section was copied; five spare slots are reserved beyond it.
            ensureCapacity(buf, startPos + section.length + 5, true);
            System.arraycopy(section, 0, buf.tokens, startPos, section.length);
            buf.count = buf.count + section.length;
        }

        // Local route name tokens follow the section only for link types 3 and 4, and only when
        // the name has tokens in SoundIndex.
        if ((type == 4 || type == 3)
            && localRoute != null && localRoute.stringOffset != -1
            && (section = SoundIndex.lookupName(localRoute.getText())) != null) {
            ensureCapacity(buf, buf.count + section.length, true);
            for (int i = 0; i < section.length; i++) {
                buf.tokens[buf.count++] = section[i];
            }
        }

        // Mode 5 never announces the main route, and a record without text announces nothing.
        if (mode != 5 && mainRoute != null && mainRoute.stringOffset != -1) {
            // Record indices 1, 2, 4, 5 and 6 are announced by name and always return inside this
            // branch; any other index falls through to the numbered token below.
            if (mainRoute.index == 4 || mainRoute.index == 6 || mainRoute.index == 5
                    || mainRoute.index == 1 || mainRoute.index == 2) {
                if (mode == 4 && includeTurn) {
                    emitAltToken(buf);
                } else {
                    emitDefaultToken(buf);
                }

                String ref = mainRoute.getText();

                // Only ASCII letters count, so a reference with accented letters only is treated
                // as letter-free.
                boolean hasLetter = false;
                char[] chars = ref.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    if ((chars[i] >= 'a' && chars[i] <= 'z')
                        || (chars[i] >= 'A' && chars[i] <= 'Z')) {
                        hasLetter = true;
                        break;
                    }
                }

                int code;
                // The code-1 token precedes letter-free references such as "95" but not "I-95",
                // and is skipped when the code is negative.
                if (!hasLetter && (code = SoundIndex.lookupCode(1)) >= 0) {
                    ensureCapacity(buf, buf.count + 1, true);
                    buf.tokens[buf.count++] = code;
                }

                String route = mainRoute.getText();
                if (route != null) {
                    // Example: "RT 9" and "RT9" both become "9" after the prefix token, "Rt."
                    // becomes an empty name, while "RTE 9" keeps its text because its third
                    // character is a letter.
                    char[] routeChars = route.toCharArray();
                    /* a leading "RT" or "HWY" prefix gets its own token and is stripped */
                    if (routeChars.length > 2 && (routeChars[0] == 'R' || routeChars[0] == 'r')
                            && (routeChars[1] == 'T' || routeChars[1] == 't')
                            && !(routeChars[2] >= 'a' && routeChars[2] <= 'z')
                            && !(routeChars[2] >= 'A' && routeChars[2] <= 'Z')) {
                        if ((code = SoundIndex.lookupCode(5)) >= 0) {
                            ensureCapacity(buf, buf.count + 1, true);
                            buf.tokens[buf.count++] = code;
                        }

                        // A digit right after the prefix is kept; any other character there, such
                        // as a space or dash, is dropped along with the prefix.
                        route = routeChars[2] >= '0' && routeChars[2] <= '9'
                            ? new String(routeChars, 2, routeChars.length - 2)
                            : new String(routeChars, 3, routeChars.length - 3);
                    } else if (routeChars.length > 3 && (routeChars[0] == 'H' || routeChars[0] == 'h')
                            && (routeChars[1] == 'W' || routeChars[1] == 'w')
                            && (routeChars[2] == 'Y' || routeChars[2] == 'y')
                            && !(routeChars[3] >= 'a' && routeChars[3] <= 'z')
                            && !(routeChars[3] >= 'A' && routeChars[3] <= 'Z')) {
                        if ((code = SoundIndex.lookupCode(4)) >= 0) {
                            ensureCapacity(buf, buf.count + 1, true);
                            buf.tokens[buf.count++] = code;
                        }

                        // "HWY 1" and "HWY1" both become "1"; "HWY" alone is too short (length 3)
                        // and is left as it is.
                        route = routeChars[3] >= '0' && routeChars[3] <= '9'
                            ? new String(routeChars, 3, routeChars.length - 3)
                            : new String(routeChars, 4, routeChars.length - 4);
                    }
                }

                int[] tokens;
                // If the stripped name has no tokens, neither name tokens nor the offset qualifier
                // are emitted.
                if ((tokens = SoundIndex.lookupName(route)) != null) {
                    // The extra slot is for the single qualifier token written below without its
                    // own capacity check.
                    ensureCapacity(buf, buf.count + tokens.length + 1, true);
                    for (int i = 0; i < tokens.length; i++) {
                        buf.tokens[buf.count++] = tokens[i];
                    }

                    // When the current route has the same text as the stripped name but a
                    // different non-zero offset, the offset is cleared so no qualifier is spoken;
                    // this writes into the caller's record, so later reads of its offset see 0.
                    if (mainRoute.offset != 0 && currentRoute != null
                            && currentRoute.offset != 0
                            && mainRoute.offset != currentRoute.offset
                            && route.equals(currentRoute.getText())) {
                        mainRoute.offset = 0;
                    }

                    // Offsets 1 to 4 append one qualifier token (codes 9, 8, 7 and 6
                    // respectively); any other offset appends nothing, and every path ends the
                    // method.
                    switch (mainRoute.offset) {
                    case 1:
                        buf.tokens[buf.count++] = SoundIndex.lookupCode(9);
                        return;
                    case 2:
                        buf.tokens[buf.count++] = SoundIndex.lookupCode(8);
                        return;
                    case 3:
                        buf.tokens[buf.count++] = SoundIndex.lookupCode(7);
                        break;
                    case 4:
                        buf.tokens[buf.count++] = SoundIndex.lookupCode(6);
                        return;
                    default:
                        break;
                    }
                }
                return;
            }

            byte[] data;
            int token;

            // The numbered token is emitted only when the loader returns data for endIndex; a null
            // result leaves the buffer untouched.
            data = mainRoute.source.loader.readData(mainRoute.endIndex);
            if (data != null) {
                if (mode == 4 && includeTurn) {
                    emitAltToken(buf);
                } else {
                    emitDefaultToken(buf);
                }

                // Bit 24 is set, the record index goes in bits 16 and up, and count keeps only its
                // low 16 bits: index 3 with count 70000 gives 0x1000000 | 0x30000 | 0x1170 =
                // 0x1031170.
                token = 16777216 | (mainRoute.index << 16) | (count & 0xFFFF);

                ensureCapacity(buf, buf.count + 1, true);
                buf.tokens[buf.count++] = token;
            }
        }
    }

    /**
     * Emit the default lead-in token.
     */
    private static void emitDefaultToken(InstructionBuffer buffer) {
        int token;

        // A negative code means the lead-in has no token and nothing is appended.
        if ((token = SoundIndex.lookupCode(0)) >= 0) {
            ensureCapacity(buffer, buffer.count + 1, true);
            buffer.tokens[buffer.count++] = token;
        }
    }

    /**
     * Position reached by looking ahead from the segment start by a
     * class-dependent amount, capped at the segment end.
     *
     * @param ds         the segment
     * @param isTunnel  when true the look-ahead is increased by a quarter
     * @return the position
     */
    static int computeMaxLength(RoadSegment ds, boolean isTunnel) {
        // When endPos is not before startPos the result never passes endPos.
        int distLeft = ds.endPos - ds.startPos;
        int start = ds.startPos;
        int lookAhead;

        // Road type 5 uses its own value regardless of lane count.
        if (ds.roadType == 5) {
            lookAhead = Config.MAX_LENGTH_ROAD_TYPE_5;
        } else {
            // Lane counts outside 1 to 4, including 0, use the five-lane value.
            switch (ds.lanes) {
                case 1:
                    lookAhead = Config.MAX_LENGTH_1;
                    break;
                case 2:
                    lookAhead = Config.MAX_LENGTH_2;
                    break;
                case 3:
                    lookAhead = Config.MAX_LENGTH_3;
                    break;
                case 4:
                    lookAhead = Config.MAX_LENGTH_4;
                    break;
                case 5:
                default:
                    lookAhead = Config.MAX_LENGTH_5;
                    break;
            }
        }

        if (isTunnel) {
            // Multiplying before dividing keeps integer precision: a look-ahead of 401 becomes
            // 2005 / 4 = 501.
            lookAhead = ((lookAhead * 5) / 4);
        }

        // Example: start 100, end 1000 and look-ahead 500 give 600; a look-ahead of 1200 gives the
        // end, 1000.
        if (lookAhead < distLeft) {
            return start + lookAhead;
        } else {
            return start + distLeft;
        }
    }

    /**
     * Look up the limit for this particular road segment.
     *
     * @param ds the segment
     * @return the limit
     */
    static int lookupLimit(RoadSegment ds) {
        int limit;

        // Same class selection as computeMaxLength: road type 5 first, then lanes, with anything
        // outside 1 to 4 using the five-lane limit.
        if (ds.roadType == 5) {
            limit = Config.LIMIT_ROAD_TYPE_5;
        } else {
            switch (ds.lanes) {
                case 1:
                    limit = Config.LIMIT_1;
                    break;
                case 2:
                    limit = Config.LIMIT_2;
                    break;
                case 3:
                    limit = Config.LIMIT_3;
                    break;
                case 4:
                    limit = Config.LIMIT_4;
                    break;
                case 5:
                default:
                    limit = Config.LIMIT_5;
                    break;
            }
        }
        return limit;
    }

    /**
     * Our speed based on the distance to the previous node
     * and the difference in time.
     *
     * @param node the node
     * @param pool the node pool
     * @param data the data cache
     * @return the speed or -1
     */
    static int computeSpeed(RouteNode node, ObjectPool pool, DataAccess data) {
        RouteNode prev;
        int speed = -1;

        // The borrowed node is returned to the pool at the end whether or not the predecessor
        // loads.
        prev = pool.obtainState();
        // Loads the predecessor (id node.mode) into the borrowed node; a result other than 1
        // leaves the speed at -1.
        if (data.writeState(node.mode, prev) == 1) {
            int distance;
            int timeDiff;

            // The depth difference is not checked, so a predecessor with greater depth yields a
            // negative speed.
            distance = node.depth - prev.depth;
            // A zero or negative time difference is clamped to 1 so the division cannot fail.
            if ((timeDiff = node.extent - prev.extent) <= 0) {
                timeDiff = 1;
            }

            // Distance is scaled by 1000 before integer division: 30 over a time difference of
            // 2000 gives 15, and 3 over 2000 gives 1.
            speed = ((1000 * distance) / timeDiff);
        }

        pool.release(prev);

        return speed;
    }

    /**
     * Returns true if the distance to ds is within the specified tolerance.
     *
     * @param ds   the segment to compare against
     * @param data the data cache
     * @param feet the tolerance
     * @return boolean
     */
    static boolean isWithinRange(int ds, DataAccess data, int feet) {
        // The tolerance is inclusive: a distance equal to feet counts as within range.
        if (data.distanceTo(ds) <= feet) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if the distance to ds is at most 2.
     *
     * @param ds the segment to compare against
     * @param data the data cache
     * @return boolean
     */
    static boolean isNearby(int ds, DataAccess data) {
        // A distance of exactly 2 counts as nearby, 3 does not.
        return isWithinRange(ds, data, 2);
    }

    /**
     * True for any laneCount of 2 or less, including 0 and negative values; pickPrimaryRoute uses
     * it to choose which record index to prefer.
     */
    public static boolean hasFewLanes(PathBuffer node) {
        boolean few = false;

        if (node.laneCount <= 2) {
            few = true;
        }

        return few;
    }

    /**
     * Approximate width of the link, reduced to two thirds for road
     * type 2 and replaced by the ramp width for ramps without tolls.
     *
     * @param body the link
     * @return approximate width
     */
    static int lookupWidth(RoadSegment body) {
        // Lane counts outside 1 to 5 keep this wide default.
        int width = Config.WIDTH_WIDE;

        switch (body.lanes) {
            case 1:
            case 2:
                width = Config.WIDTH_NARROW;
                break;
            case 3:
            case 4:
                width = Config.WIDTH_MEDIUM;
                break;
            case 5:
                width = Config.WIDTH_WIDE;
                break;
        }

        // Integer division rounds down: a width of 30 becomes 20, a width of 10 becomes 6.
        if (body.roadType == 2) {
            width = (2 * width) / 3;
        }

        // The ramp width is applied last and replaces any value above, including the road type 2
        // reduction; a segment with no link counts as having no tolls.
        if (RouteInstructionEncoder.isRampType(body) && (body.link == null || !body.link.hasTolls)) {
            width = Config.WIDTH_RAMP;
        }

        return width;
    }

    /**
     * Link type on or off ramp.
     *
     * @param ds the link
     * @return boolean
     */
    static boolean isRampType(RoadSegment ds) {
        boolean isRampType = false;

        // Only road type 4 can be a ramp, and only with link type 2, 3 or 4.
        if (ds.roadType == 4
                && (ds.linkType == 4 || ds.linkType == 3 || ds.linkType == 2)) {
            isRampType = true;
        }

        return isRampType;
    }

    /**
     * Walks back along the chain of nodes until a route record with a
     * name is found and returns its value.
     *
     * @param node the node
     * @param data the data cache
     */
    static int matchLimit(RouteNode node, DataAccess data) {
        // Zero is kept as the result when no record with text is found.
        int distance = 0;
        LineBuffer mainRoute = null;
        int id;
        int result;

        // Working on a copy leaves the caller's node unchanged, but overwrites the scratchNode
        // shared with matchDistance.
        node.copyTo(scratchNode);

        do {
            id = scratchNode.id;

            // getRecord fills the shared scratchList for the node id; any result other than 1 ends
            // the loop with distance unchanged.
            if ((result = data.getRecord(id, scratchList)) == 1) {
                // A record picked with index 1 is preferred over index 0, and the list's posX, not
                // a field of the record, becomes the result.
                if ((mainRoute = scratchList.pickRecord(1)) != null
                    && mainRoute.stringOffset != -1) {
                    distance = scratchList.posX;
                } else if ((mainRoute = scratchList.pickRecord(0)) != null
                    && mainRoute.stringOffset != -1) {
                    distance = scratchList.posX;
                }

                /* no usable record: step to the previous node */
                if (mainRoute == null
                    || mainRoute.stringOffset == -1) {
                    // id now holds the predecessor id, so after the loop id is the last node id
                    // tried, whether or not it loaded.
                    id = scratchNode.mode;
                    result = data.writeState(id, scratchNode);
                }
            }
        } while (result == 1 && scratchNode.selected
            && (mainRoute == null
            || mainRoute.stringOffset == -1));

        /* nothing found on a node other than the current ones */
        int curIds[];
        // The sentinel is returned only when distance is still 0, id is non-zero and id matches
        // neither of the first two current ids; a record found with posX 0 also ends up here.
        // Example: a walk ending on id 57 with current ids {12, 13} returns Integer.MIN_VALUE.
        if (distance == 0 && id != 0
            && ((curIds = data.getIds()) == null || curIds[0] != id
            && (curIds.length <= 1 || curIds[1] != id))) {
            distance = Integer.MIN_VALUE;
        }

        return distance;
    }

    /**
     * Ensure that the buffer has at least need ints of capacity.
     * If keep is true, existing contents are preserved; otherwise
     * the buffer is replaced.
     */
    private static void ensureCapacity(InstructionBuffer buffer, int need, boolean keep) {
        int[] old;

        // Growth is to exactly need with no extra slack, so each append past the end allocates a
        // new array.
        if (buffer.tokens.length < need) {
            if (keep) {
                /* preserve contents by copying */
                old = buffer.tokens;
                buffer.tokens = new int[need];
                // Copying old.length values keeps every existing token, including any past count.
                System.arraycopy(old, 0, buffer.tokens, 0, old.length);
            } else {
                /* existing contents are discarded */
                buffer.tokens = new int[need];
            }
        }
    }

    /**
     * Append a single route record (name, suffix and qualifier) to the buffer.
     */
    private static void appendRouteName(LineBuffer record, StringBuffer buffer) {
        int type;
        String str;

        // A null record or index -1 appends nothing at all, not even a suffix or qualifier.
        if (record != null && record.index != -1) {
            String name = record.getText();
            type = record.index;
            str = name;

            /* for certain types, all-digit names are put into a template */
            if (name != null && !name.equals("")
                && (type == 4 || type == 5 || type == 6 || type == 1 || type == 2
                    || type == 10 || type == 11 || type == 12)) {
                char[] chars;
                boolean starts;

                // Names made only of digits, such as "95", are formatted; "I95" and "95A" are
                // appended unchanged.
                starts = true;

                if ((chars = name.toCharArray()).length > 0) {
                    for (int i = 0; i < chars.length; i++) {
                        if (chars[i] < '0' || chars[i] > '9') {
                            starts = false;
                            break;
                        }
                    }
                } else {
                    starts = false;
                }

                if (starts) {
                    // Strings entry 593 is used as a template with its "<target>" placeholder
                    // replaced by the name.
                    str = Strings.format(593, "<target>", name);
                }
            }
            // A null name becomes empty text, so the suffix and qualifier are still appended.
            if (str == null) {
                str = "";
            }
            buffer.append(str);
            str = null;

            // record.length chooses a dash-joined suffix: 2 gives "-N", 0 gives "-Toll"; -1 and
            // any value outside 0 to 53 add nothing, and 39 and 45 produce the same text.
            switch (record.length) {
                default:
                case -1:
                    str = null;
                    break;
                case 0:
                    str = "Toll";
                    break;
                case 1:
                    str = "Alt";
                    break;
                case 2:
                    str = "N";
                    break;
                case 3:
                    str = "S";
                    break;
                case 4:
                    str = "E";
                    break;
                case 5:
                    str = "W";
                    break;
                case 6:
                    str = "WE";
                    break;
                case 7:
                    str = "WS";
                    break;
                case 8:
                    str = "WN";
                    break;
                case 9:
                    str = "EW";
                    break;
                case 10:
                    str = "ES";
                    break;
                case 11:
                    str = "EN";
                    break;
                case 12:
                    str = "NE";
                    break;
                case 13:
                    str = "NW";
                    break;
                case 14:
                    str = "NS";
                    break;
                case 15:
                    str = "SE";
                    break;
                case 16:
                    str = "SW";
                    break;
                case 17:
                    str = "SN";
                    break;
                case 18:
                    str = "Spur";
                    break;
                case 19:
                    str = "BR";
                    break;
                case 20:
                    str = "BL";
                    break;
                case 21:
                    str = "Loop";
                    break;
                case 22:
                    str = "BYP";
                    break;
                case 23:
                    str = "Truck";
                    break;
                case 24:
                    str = "EXP";
                    break;
                case 25:
                    str = "CONN";
                    break;
                case 26:
                    str = "Local";
                    break;
                case 27:
                    str = "HOV";
                    break;
                case 28:
                    str = "Scenic";
                    break;
                case 29:
                    str = "Bus";
                    break;
                case 30:
                    str = "TPKE";
                    break;
                case 31:
                    str = "Link";
                    break;
                case 32:
                    str = "JCT";
                    break;
                case 33:
                    str = "EXT";
                    break;
                case 34:
                    str = "Cutoff";
                    break;
                case 35:
                    str = "Collectors";
                    break;
                case 36:
                    str = "Access RD";
                    break;
                case 37:
                    str = "Railroad";
                    break;
                case 38:
                    str = "DIR";
                    break;
                case 39:
                    str = "VAR";
                    break;
                case 40:
                    str = "BIS";
                    break;
                case 41:
                    str = "QUARTER";
                    break;
                case 42:
                    str = "TER";
                    break;
                case 43:
                    str = "RAC";
                    break;
                case 44:
                    str = "RACCORDO";
                    break;
                case 45:
                    str = "VAR";
                    break;
                case 46:
                    str = "APPIA";
                    break;
                case 47:
                    str = "II TRONCO";
                    break;
                case 48:
                    str = "II TRATTO";
                    break;
                case 49:
                    str = "MOTORWAY";
                    break;
                case 50:
                    str = "CIRCULAR";
                    break;
                case 51:
                    str = "RING";
                    break;
                case 52:
                    str = "COSTA";
                    break;
                case 53:
                    str = "NEU";
            }

            if (str != null) {
                buffer.append("-");
                buffer.append(str);
            }

            str = null;
            // record.offset 1 to 4 adds a space and a localized qualifier from Strings; 0 and any
            // other value add nothing.
            switch (record.offset) {
                case 0:
                    str = "";
                    break;
                case 1:
                    str = Strings.get(554);
                    break;
                case 2:
                    str = Strings.get(558);
                    break;
                case 3:
                    str = Strings.get(560);
                    break;
                case 4:
                    str = Strings.get(556);
            }

            if (str != null && str.length() > 0) {
                buffer.append(" ");
                buffer.append(str);
            }
        }
    }

    /**
     * Appends the code-3 token when that code exists; a negative code leaves the buffer unchanged.
     */
    public static void emitToken3(InstructionBuffer buffer) {
        int code;
        if ((code = SoundIndex.lookupCode(3)) >= 0) {
            ensureCapacity(buffer, buffer.count + 1, true);
            buffer.tokens[buffer.count] = code;
            buffer.count++;
        }
    }

    /**
     * Lead-in used instead of the default one when encodeInstruction runs in mode 4 with
     * includeTurn set; skipped when code 42 has no token.
     */
    private static void emitAltToken(InstructionBuffer buffer) {
        int code;
        if ((code = SoundIndex.lookupCode(42)) >= 0) {
            ensureCapacity(buffer, buffer.count + 1, true);
            buffer.tokens[buffer.count++] = code;
        }
    }

    /**
     * Index of the last point of the node's polyline.
     */
    public static int lastPointIndex(DataAccess data, RouteNode node) {
        // A node with length 0 gives -1.
        return node.length - 1;
    }
}
