/*
 * Picks one of three hard-coded sets of 2D coordinates from the game's aspectRatio and stores them
 * in public Vector2 fields for other code to read after construction. The constructor is the only
 * code here. It compares game.aspectRatio against 1.5 and 1.7 and runs exactly one assignment
 * block, so an instance keeps the values chosen at the moment it was built and does not follow
 * later changes to the ratio. The three blocks assign the same fields. The second block mostly
 * moves the first 128 units along x, and the third mostly lowers the second by 24 in y, with a few
 * fields kept fixed or moved by other amounts. Only scoreOffset is computed rather than written
 * out, and it is taken from scoreAnchor in the same block.
 */
package com.torvoto.handcricket2015;

import com.badlogic.gdx.math.Vector2;

/**
 * Final, with no methods besides the constructor, so each instance is just a bag of positions. The
 * fields are public and not final, so any holder can reassign or mutate them after construction.
 */
public final class LayoutPositions {

    /**
     * Nothing is assigned at declaration; every field from here down gets its value in the
     * constructor, in whichever block the aspect ratio selects.
     */
    public Vector2 ballSpawn;
    public Vector2 leftBottomButton;
    public Vector2 rightBottomButton;
    public Vector2 farRightBottomButton;
    public Vector2 leftMidButton;
    public Vector2 centerMidButton;
    public Vector2 farRightMidButton;
    public Vector2 leftLowButton;
    public Vector2 centerLowButton;
    public Vector2 leftUpperLabel;
    public Vector2 leftLowerLabel;
    public Vector2 leftCenterIcon;
    public Vector2 rightCenterIcon;
    public Vector2 centerTopButton;
    public Vector2 leftTopButton;
    public Vector2 leftHudPanel;
    public Vector2 leftPanelMid;
    public Vector2 leftPanelEdge;
    public Vector2 centerHeader;
    public Vector2 centerTitle;
    public Vector2 rightHeader;
    public Vector2 centerSubtitle;
    public Vector2 centerMidLabel;
    public Vector2 midLabelX;
    public Vector2 midLabelY;
    public Vector2 topLabel;
    public Vector2 leftPanelLower;
    public Vector2 scoreAnchor;
    /**
     * Derived rather than literal: it always lies 160 units left of scoreAnchor on the same y, so
     * moving scoreAnchor in a block moves this too.
     */
    public Vector2 scoreOffset;
    /**
     * The only field whose y differs between the first and second blocks, 700 versus 800; its x
     * stays 680 in all three blocks.
     */
    public Vector2 maxSize;
    public Vector2 centerOverlay;
    public Vector2 overlayFar;
    public Vector2 overlayMidA;
    public Vector2 overlayMidB;
    public Vector2 overlayMidC;
    public Vector2 overlayRightA;
    public Vector2 overlayRightB;
    public Vector2 overlayRightC;
    public Vector2 topMidLeft;
    public Vector2 topMidRight;
    public Vector2 leftMarkerA;
    public Vector2 leftMarkerB;
    public Vector2 leftMarkerC;
    public Vector2 centerTopMarker;
    public Vector2 leftTopMarker;
    public Vector2 cornerTopLeft;
    public Vector2 cornerTopRight;
    /**
     * Holds the same numbers as cornerTopRight in every block, but it is a separate Vector2, so
     * mutating one leaves the other unchanged.
     */
    public Vector2 cornerTopRightAlt;
    public Vector2 sideLeftMid;
    public Vector2 sideRightMid;
    public Vector2 headerTopCenter;
    public Vector2 footerLeft;
    public Vector2 footerRight;
    public Vector2 bottomLeft;
    public Vector2 bottomRight;
    public Vector2 helpAnchor;

    /**
     * Second group of positions, assigned in the same blocks as the fields above it.
     */
    public Vector2 centerMarker;
    /**
     * The six rightRow fields share one value within each block, each in its own Vector2 instance.
     */
    public Vector2 rightRowA;
    public Vector2 rightRowB;
    public Vector2 rightRowC;
    public Vector2 rightRowD;
    public Vector2 rightRowE;
    public Vector2 rightRowF;
    public Vector2 leftRowA;
    public Vector2 leftRowB;
    public Vector2 leftRowC;
    public Vector2 leftRowD;
    public Vector2 leftRowE;
    public Vector2 leftRowF;
    /**
     * Both farBottom fields keep y = 900 in all three blocks; the third block's vertical shift
     * does not touch them.
     */
    public Vector2 farBottomA;
    public Vector2 farBottomB;
    /**
     * Six points 130 apart along x, all at y = 20. The y stays the same in every block, while x
     * moves with the 128-unit horizontal shift.
     */
    public Vector2 numberRowA;
    public Vector2 numberRowB;
    public Vector2 numberRowC;
    public Vector2 numberRowD;
    public Vector2 numberRowE;
    public Vector2 numberRowF;
    public Vector2 batterMarker;
    public Vector2 batterMarkerA;
    public Vector2 batterMarkerB;
    public Vector2 batterMarkerC;
    public Vector2 batterMarkerD;
    public Vector2 batterMarkerE;
    public Vector2 batterMarkerF;
    public Vector2 batterMarkerG;
    public Vector2 batterMarkerH;
    public Vector2 batterMarkerI;
    public Vector2 midRowA;
    public Vector2 midRowB;
    public Vector2 midRowC;
    public Vector2 midRowD;
    public Vector2 midRowE;
    /**
     * baseLeft and baseLeftLow keep x = 0 in every block, so the horizontal shift of the second
     * block does not apply to them.
     */
    public Vector2 baseLeft;
    public Vector2 baseLeftLow;
    public Vector2 baseSlotA;
    public Vector2 baseSlotB;
    public Vector2 baseSlotC;
    public Vector2 baseSlotD;
    public Vector2 baseSlotE;
    public Vector2 baseSlotF;
    /**
     * The three edgeRight points step 50 apart in y at one shared x, which changes from 960 to
     * 1188 between the first and second blocks.
     */
    public Vector2 edgeRightTop;
    public Vector2 edgeRightMid;
    public Vector2 edgeRightLow;
    public Vector2 wicketLeft;
    public Vector2 wicketRight;
    public Vector2 wicketCenter;

    /**
     * Chooses exactly one of three assignment blocks by comparing game.aspectRatio, then creates a
     * fresh Vector2 for each field. A null game throws NullPointerException before any field is
     * set. Worked choice: 4:3 gives about 1.333 and takes the first block; 16:10 gives 1.6 and
     * takes the second; 16:9 gives about 1.778 and falls to the last.
     */
    public LayoutPositions(HandCricketGame game) {
        // First block, for ratios up to and including 1.5. A ratio of exactly 1.5 lands here, not
        // in the middle block.
        if (game.aspectRatio <= 1.5f) {
            ballSpawn = new Vector2(431.271f, 477.107f);
            // The left and right bottom buttons sit 300 apart in x on one shared y. The same 300
            // spacing repeats for the mid and low rows below.
            leftBottomButton = new Vector2(161.409f, 412.737f);
            rightBottomButton = new Vector2(461.409f, 412.737f);
            farRightBottomButton = new Vector2(761.028f, 417.172f);
            leftMidButton = new Vector2(161.409f, 302.737f);
            centerMidButton = new Vector2(461.409f, 302.737f);
            farRightMidButton = new Vector2(761.028f, 247.111f);
            leftLowButton = new Vector2(161.409f, 242.737f);
            centerLowButton = new Vector2(461.409f, 242.737f);
            leftUpperLabel = new Vector2(162.0f, 366.399f);
            leftLowerLabel = new Vector2(162.0f, 226.399f);
            leftCenterIcon = new Vector2(276.233f, 378.902f);
            rightCenterIcon = new Vector2(576.233f, 378.902f);
            centerTopButton = new Vector2(461.409f, 161.954f);
            leftTopButton = new Vector2(161.409f, 161.954f);
            leftHudPanel = new Vector2(158.437f, 437.228f);
            leftPanelMid = new Vector2(158.437f, 308.106f);
            leftPanelEdge = new Vector2(147.365f, 297.32f);
            centerHeader = new Vector2(459.903f, 523.489f);
            centerTitle = new Vector2(362.0f, 488.792f);
            rightHeader = new Vector2(679.57f, 482.877f);
            centerSubtitle = new Vector2(322.586f, 489.252f);
            centerMidLabel = new Vector2(449.903f, 413.467f);
            midLabelX = new Vector2(404.903f, 353.456f);
            midLabelY = new Vector2(454.903f, 293.469f);
            topLabel = new Vector2(469.772f, 233.366f);
            leftPanelLower = new Vector2(147.365f, 426.208f);
            scoreAnchor = new Vector2(380.04f, 189.551f);
            // Must come after scoreAnchor is assigned, because it reads scoreAnchor.x and
            // scoreAnchor.y. Here it gives (380.04 − 160, 189.551) = (220.04, 189.551).
            scoreOffset = new Vector2(scoreAnchor.x - 160.0f, scoreAnchor.y);
            maxSize = new Vector2(680.0f, 700.0f);
            centerOverlay = new Vector2(263.449f, 478.445f);
            overlayFar = new Vector2(445.213f, 571.041f);
            overlayMidA = new Vector2(445.213f, 510.847f);
            overlayMidB = new Vector2(448.213f, 510.847f);
            // Same numbers as overlayMidA; overlayMidB sits only 3 units further right.
            overlayMidC = new Vector2(445.213f, 510.847f);
            overlayRightA = new Vector2(568.213f, 499.719f);
            overlayRightB = new Vector2(624.213f, 499.719f);
            overlayRightC = new Vector2(719.145f, 499.719f);
            topMidLeft = new Vector2(400.071f, 220.347f);
            topMidRight = new Vector2(620.071f, 220.347f);
            // The three left markers share x = 162 and step down 60 in y: 398.418, 338.418,
            // 278.418.
            leftMarkerA = new Vector2(162.0f, 398.418f);
            leftMarkerB = new Vector2(162.0f, 338.418f);
            leftMarkerC = new Vector2(162.0f, 278.418f);
            centerTopMarker = new Vector2(469.903f, 158.493f);
            leftTopMarker = new Vector2(182.0f, 220.347f);
            cornerTopLeft = new Vector2(132.072f, 133.194f);
            cornerTopRight = new Vector2(646.928f, 133.194f);
            cornerTopRightAlt = new Vector2(646.928f, 133.194f);
            sideLeftMid = new Vector2(179.572f, 389.995f);
            sideRightMid = new Vector2(694.428f, 389.995f);
            headerTopCenter = new Vector2(460.0f, 43.604f);
            footerLeft = new Vector2(212.072f, 678.0f);
            footerRight = new Vector2(726.928f, 678.0f);
            bottomLeft = new Vector2(212.072f, 43.604f);
            bottomRight = new Vector2(726.928f, 43.604f);
            helpAnchor = new Vector2(197.754f, 130.832f);
            centerMarker = new Vector2(449.0f, 391.0f);

            // In this group, the left row points share one y and spread across different x values.
            leftRowA = new Vector2(188.094f, 281.815f);
            leftRowB = new Vector2(176.406f, 281.815f);
            leftRowC = new Vector2(163.531f, 281.815f);
            leftRowD = new Vector2(129.834f, 281.815f);
            leftRowE = new Vector2(65.169f, 281.815f);
            leftRowF = new Vector2(189.552f, 281.815f);
            // All six right-row points get identical coordinates, so anything placed at them lands
            // in one spot.
            rightRowA = new Vector2(631.737f, 281.815f);
            rightRowB = new Vector2(631.737f, 281.815f);
            rightRowC = new Vector2(631.737f, 281.815f);
            rightRowD = new Vector2(631.737f, 281.815f);
            rightRowE = new Vector2(631.737f, 281.815f);
            rightRowF = new Vector2(631.737f, 281.815f);
            // y = 900 is larger than any other y assigned in this block.
            farBottomA = new Vector2(483.092f, 900.0f);
            farBottomB = new Vector2(483.092f, 900.0f);
            batterMarker = new Vector2(483.092f, 400.753f);
            batterMarkerA = new Vector2(473.331f, 401.427f);
            batterMarkerB = new Vector2(469.977f, 398.445f);
            batterMarkerC = new Vector2(470.591f, 399.216f);
            batterMarkerD = new Vector2(466.471f, 399.699f);
            batterMarkerE = new Vector2(470.434f, 398.493f);
            batterMarkerF = new Vector2(478.016f, 401.569f);
            batterMarkerG = new Vector2(472.495f, 401.368f);
            batterMarkerH = new Vector2(470.434f, 398.493f);
            batterMarkerI = new Vector2(462.263f, 401.745f);
            // Worked spacing: 142, 272, 402, 532, 662, 792, each 130 past the previous one.
            numberRowA = new Vector2(142.0f, 20.0f);
            numberRowB = new Vector2(272.0f, 20.0f);
            numberRowC = new Vector2(402.0f, 20.0f);
            numberRowD = new Vector2(532.0f, 20.0f);
            numberRowE = new Vector2(662.0f, 20.0f);
            numberRowF = new Vector2(792.0f, 20.0f);
            midRowA = new Vector2(239.281f, 303.556f);
            midRowB = new Vector2(605.182f, 303.556f);
            midRowC = new Vector2(410.5f, 243.556f);
            midRowD = new Vector2(324.5f, 243.556f);
            midRowE = new Vector2(614.5f, 243.556f);
            // baseLeftLow sits 26.08 below baseLeft in y (748 − 721.92). The base slots share
            // baseLeft's y of 721.92.
            baseLeft = new Vector2(0.0f, 721.92f);
            baseLeftLow = new Vector2(0.0f, 748.0f);
            baseSlotA = new Vector2(134.752f, 721.92f);
            baseSlotB = new Vector2(200.712f, 721.92f);
            baseSlotC = new Vector2(246.252f, 721.92f);
            baseSlotD = new Vector2(380.608f, 721.92f);
            baseSlotE = new Vector2(440.364f, 721.92f);
            baseSlotF = new Vector2(749.561f, 721.92f);
            // The three edge points step 50 in y: 721.882, 671.882, 621.882.
            edgeRightTop = new Vector2(960.0f, 721.882f);
            edgeRightMid = new Vector2(960.0f, 671.882f);
            edgeRightLow = new Vector2(960.0f, 621.882f);
            // wicketLeft and wicketRight are 80 apart in x on one y; wicketCenter sits left of
            // both and slightly lower in y.
            wicketLeft = new Vector2(448.0f, 581.42f);
            wicketRight = new Vector2(528.0f, 581.42f);
            wicketCenter = new Vector2(402.0f, 572.5f);
        } else if (game.aspectRatio > 1.5F && game.aspectRatio <= 1.7F) {
            // Middle block, for ratios above 1.5 up to and including 1.7. Most x values are the
            // first block's plus 128 and all y values match it, so ballSpawn moves from 431.271 to
            // 559.271 on the same 477.107.
            ballSpawn = new Vector2(559.271f, 477.107f);
            leftBottomButton = new Vector2(289.409f, 412.737f);
            rightBottomButton = new Vector2(589.409f, 412.737f);
            farRightBottomButton = new Vector2(889.028f, 417.172f);
            leftMidButton = new Vector2(289.409f, 302.737f);
            centerMidButton = new Vector2(589.409f, 302.737f);
            farRightMidButton = new Vector2(889.028f, 247.111f);
            leftLowButton = new Vector2(289.409f, 242.737f);
            centerLowButton = new Vector2(589.409f, 242.737f);
            leftUpperLabel = new Vector2(290.0f, 366.399f);
            leftLowerLabel = new Vector2(290.0f, 226.399f);
            leftCenterIcon = new Vector2(404.233f, 378.902f);
            rightCenterIcon = new Vector2(704.233f, 378.902f);
            centerTopButton = new Vector2(589.409f, 161.954f);
            leftTopButton = new Vector2(289.409f, 161.954f);
            leftHudPanel = new Vector2(286.437f, 437.228f);
            leftPanelMid = new Vector2(286.437f, 308.106f);
            leftPanelEdge = new Vector2(275.365f, 297.32f);
            centerHeader = new Vector2(587.903f, 523.489f);
            centerTitle = new Vector2(490.0f, 488.792f);
            rightHeader = new Vector2(807.57f, 482.877f);
            centerSubtitle = new Vector2(450.586f, 489.252f);
            centerMidLabel = new Vector2(577.903f, 413.467f);
            midLabelX = new Vector2(532.903f, 353.456f);
            midLabelY = new Vector2(582.903f, 293.469f);
            topLabel = new Vector2(597.772f, 233.366f);
            leftPanelLower = new Vector2(275.365f, 426.208f);
            scoreAnchor = new Vector2(508.04f, 189.551f);
            // Same derivation as in the first block, now from the shifted anchor: 508.04 − 160
            // gives (348.04, 189.551).
            scoreOffset = new Vector2(scoreAnchor.x - 160.0f, scoreAnchor.y);
            // Unlike the other fields of this block, maxSize changes in y (800 here, 700 in the
            // first block) and not in x.
            maxSize = new Vector2(680.0f, 800.0f);
            centerOverlay = new Vector2(391.449f, 478.445f);
            overlayFar = new Vector2(573.213f, 571.041f);
            overlayMidA = new Vector2(573.213f, 510.847f);
            overlayMidB = new Vector2(576.213f, 510.847f);
            overlayMidC = new Vector2(573.213f, 510.847f);
            overlayRightA = new Vector2(696.213f, 499.719f);
            overlayRightB = new Vector2(752.213f, 499.719f);
            overlayRightC = new Vector2(847.145f, 499.719f);
            topMidLeft = new Vector2(528.071f, 220.347f);
            topMidRight = new Vector2(748.071f, 220.347f);
            leftMarkerA = new Vector2(290.0f, 398.418f);
            leftMarkerB = new Vector2(290.0f, 338.418f);
            leftMarkerC = new Vector2(290.0f, 278.418f);
            centerTopMarker = new Vector2(597.903f, 158.493f);
            leftTopMarker = new Vector2(310.0f, 220.347f);
            cornerTopLeft = new Vector2(260.072f, 133.194f);
            cornerTopRight = new Vector2(774.928f, 133.194f);
            cornerTopRightAlt = new Vector2(774.928f, 133.194f);
            sideLeftMid = new Vector2(307.572f, 389.995f);
            sideRightMid = new Vector2(822.428f, 389.995f);
            headerTopCenter = new Vector2(588.0f, 43.604f);
            footerLeft = new Vector2(340.072f, 678.0f);
            footerRight = new Vector2(854.928f, 678.0f);
            bottomLeft = new Vector2(340.072f, 43.604f);
            bottomRight = new Vector2(854.928f, 43.604f);
            helpAnchor = new Vector2(325.754f, 130.832f);
            centerMarker = new Vector2(577.0f, 391.0f);
            // The left row keeps the first block's y and its +128 x shift; for example, leftRowE
            // moves from 65.169 to 193.169.
            leftRowA = new Vector2(316.094f, 281.815f);
            leftRowB = new Vector2(304.406f, 281.815f);
            leftRowC = new Vector2(291.531f, 281.815f);
            leftRowD = new Vector2(257.834f, 281.815f);
            leftRowE = new Vector2(193.169f, 281.815f);
            leftRowF = new Vector2(317.552f, 281.815f);
            rightRowA = new Vector2(759.737f, 281.815f);
            rightRowB = new Vector2(759.737f, 281.815f);
            rightRowC = new Vector2(759.737f, 281.815f);
            rightRowD = new Vector2(759.737f, 281.815f);
            rightRowE = new Vector2(759.737f, 281.815f);
            rightRowF = new Vector2(759.737f, 281.815f);
            farBottomA = new Vector2(611.092f, 900.0f);
            farBottomB = new Vector2(611.092f, 900.0f);
            batterMarker = new Vector2(611.092f, 400.753f);
            batterMarkerA = new Vector2(601.331f, 401.427f);
            batterMarkerB = new Vector2(597.977f, 398.445f);
            batterMarkerC = new Vector2(598.591f, 399.216f);
            batterMarkerD = new Vector2(594.471f, 399.699f);
            batterMarkerE = new Vector2(598.434f, 398.493f);
            batterMarkerF = new Vector2(606.016f, 401.569f);
            batterMarkerG = new Vector2(600.495f, 401.368f);
            batterMarkerH = new Vector2(598.434f, 398.493f);
            batterMarkerI = new Vector2(590.263f, 401.745f);
            numberRowA = new Vector2(270.0f, 20.0f);
            numberRowB = new Vector2(400.0f, 20.0f);
            numberRowC = new Vector2(530.0f, 20.0f);
            numberRowD = new Vector2(660.0f, 20.0f);
            numberRowE = new Vector2(790.0f, 20.0f);
            numberRowF = new Vector2(920.0f, 20.0f);
            midRowA = new Vector2(367.281f, 303.556f);
            midRowB = new Vector2(733.182f, 303.556f);
            midRowC = new Vector2(538.5f, 243.556f);
            midRowD = new Vector2(452.5f, 243.556f);
            midRowE = new Vector2(742.5f, 243.556f);
            // baseLeft and baseLeftLow do not move, because their x stays 0 in this block too.
            baseLeft = new Vector2(0.0f, 721.92f);
            baseLeftLow = new Vector2(0.0f, 748.0f);
            // baseSlotA to baseSlotE move only 1 unit in x here (134.752 becomes 135.752), not
            // 128.
            baseSlotA = new Vector2(135.752f, 721.92f);
            baseSlotB = new Vector2(201.712f, 721.92f);
            baseSlotC = new Vector2(247.252f, 721.92f);
            baseSlotD = new Vector2(381.608f, 721.92f);
            baseSlotE = new Vector2(441.364f, 721.92f);
            // baseSlotF moves 255 units (749.561 becomes 1004.561), unlike the other slots.
            baseSlotF = new Vector2(1004.561f, 721.92f);
            // The edge points move 228 in x, from 960 to 1188, with y unchanged.
            edgeRightTop = new Vector2(1188.0f, 721.882f);
            edgeRightMid = new Vector2(1188.0f, 671.882f);
            edgeRightLow = new Vector2(1188.0f, 621.882f);
            // The wickets follow the regular 128 shift: 448 becomes 576 and 402 becomes 530.
            wicketLeft = new Vector2(576.0f, 581.42f);
            wicketRight = new Vector2(656.0f, 581.42f);
            wicketCenter = new Vector2(530.0f, 572.5f);
        } else {
            // Last block, taken for ratios above 1.7, and also for NaN, since every comparison
            // with NaN is false. Its x values match the middle block. Most y values are 24 lower,
            // so ballSpawn's y of 477.107 becomes 453.107.
            ballSpawn = new Vector2(559.271f, 453.107f);
            leftBottomButton = new Vector2(289.409f, 388.737f);
            rightBottomButton = new Vector2(589.409f, 388.737f);
            farRightBottomButton = new Vector2(889.028f, 393.172f);
            leftMidButton = new Vector2(289.409f, 278.737f);
            centerMidButton = new Vector2(589.409f, 278.737f);
            farRightMidButton = new Vector2(889.028f, 223.111f);
            leftLowButton = new Vector2(289.409f, 218.737f);
            centerLowButton = new Vector2(589.409f, 218.737f);
            leftUpperLabel = new Vector2(290.0f, 342.399f);
            leftLowerLabel = new Vector2(290.0f, 202.399f);
            leftCenterIcon = new Vector2(404.233f, 354.902f);
            rightCenterIcon = new Vector2(704.233f, 354.902f);
            centerTopButton = new Vector2(589.409f, 137.954f);
            leftTopButton = new Vector2(289.409f, 137.954f);
            leftHudPanel = new Vector2(286.437f, 413.228f);
            leftPanelMid = new Vector2(286.437f, 284.106f);
            leftPanelEdge = new Vector2(275.365f, 273.32f);
            centerHeader = new Vector2(587.903f, 499.489f);
            centerTitle = new Vector2(490.0f, 464.792f);
            rightHeader = new Vector2(807.57f, 458.877f);
            centerSubtitle = new Vector2(450.586f, 465.252f);
            centerMidLabel = new Vector2(577.903f, 389.467f);
            midLabelX = new Vector2(532.903f, 329.456f);
            midLabelY = new Vector2(582.903f, 269.469f);
            topLabel = new Vector2(597.772f, 209.366f);
            leftPanelLower = new Vector2(275.365f, 402.208f);
            // Lowered by 24 like the other points; scoreOffset below follows it automatically.
            scoreAnchor = new Vector2(508.04f, 165.551f);
            // Gives (348.04, 165.551): the same x as the middle block, with the lowered y.
            scoreOffset = new Vector2(scoreAnchor.x - 160.0f, scoreAnchor.y);
            // Same as the middle block; the vertical shift does not apply to this size.
            maxSize = new Vector2(680.0f, 800.0f);
            centerOverlay = new Vector2(391.449f, 454.445f);
            overlayFar = new Vector2(573.213f, 547.041f);
            overlayMidA = new Vector2(573.213f, 486.847f);
            overlayMidB = new Vector2(576.213f, 486.847f);
            overlayMidC = new Vector2(573.213f, 486.847f);
            overlayRightA = new Vector2(696.213f, 475.719f);
            overlayRightB = new Vector2(752.213f, 475.719f);
            overlayRightC = new Vector2(847.145f, 475.719f);
            topMidLeft = new Vector2(528.071f, 196.347f);
            topMidRight = new Vector2(748.071f, 196.347f);
            leftMarkerA = new Vector2(290.0f, 374.418f);
            leftMarkerB = new Vector2(290.0f, 314.418f);
            leftMarkerC = new Vector2(290.0f, 254.418f);
            centerTopMarker = new Vector2(597.903f, 134.493f);
            leftTopMarker = new Vector2(310.0f, 196.347f);
            cornerTopLeft = new Vector2(260.072f, 109.194f);
            cornerTopRight = new Vector2(774.928f, 109.194f);
            cornerTopRightAlt = new Vector2(774.928f, 109.194f);
            sideLeftMid = new Vector2(307.572f, 365.995f);
            sideRightMid = new Vector2(822.428f, 365.995f);
            // Lowered by 24 from 43.604 to 19.604, matching bottomLeft and bottomRight below.
            headerTopCenter = new Vector2(588.0f, 19.604f);
            footerLeft = new Vector2(340.072f, 654.0f);
            footerRight = new Vector2(854.928f, 654.0f);
            bottomLeft = new Vector2(340.072f, 19.604f);
            bottomRight = new Vector2(854.928f, 19.604f);
            // Kept exactly as in the middle block: y stays 130.832 rather than dropping by 24.
            helpAnchor = new Vector2(325.754f, 130.832f);
            centerMarker = new Vector2(577.0f, 367.0f);
            leftRowA = new Vector2(316.094f, 257.815f);
            leftRowB = new Vector2(304.406f, 257.815f);
            leftRowC = new Vector2(291.531f, 257.815f);
            leftRowD = new Vector2(257.834f, 257.815f);
            leftRowE = new Vector2(193.169f, 257.815f);
            leftRowF = new Vector2(317.552f, 257.815f);
            rightRowA = new Vector2(759.737f, 257.815f);
            rightRowB = new Vector2(759.737f, 257.815f);
            rightRowC = new Vector2(759.737f, 257.815f);
            rightRowD = new Vector2(759.737f, 257.815f);
            rightRowE = new Vector2(759.737f, 257.815f);
            rightRowF = new Vector2(759.737f, 257.815f);
            farBottomA = new Vector2(611.092f, 900.0f);
            farBottomB = new Vector2(611.092f, 900.0f);
            // The batter markers all drop by 24 in y; for example, batterMarker goes from 400.753
            // to 376.753 with x kept at 611.092.
            batterMarker = new Vector2(611.092f, 376.753f);
            batterMarkerA = new Vector2(601.331f, 377.427f);
            batterMarkerB = new Vector2(597.977f, 374.445f);
            batterMarkerC = new Vector2(598.591f, 375.216f);
            batterMarkerD = new Vector2(594.471f, 375.699f);
            batterMarkerE = new Vector2(598.434f, 374.493f);
            batterMarkerF = new Vector2(606.016f, 377.569f);
            batterMarkerG = new Vector2(600.495f, 377.368f);
            batterMarkerH = new Vector2(598.434f, 374.493f);
            batterMarkerI = new Vector2(590.263f, 377.745f);
            // The number row keeps y = 20 and its x values, the same as in the middle block.
            numberRowA = new Vector2(270.0f, 20.0f);
            numberRowB = new Vector2(400.0f, 20.0f);
            numberRowC = new Vector2(530.0f, 20.0f);
            numberRowD = new Vector2(660.0f, 20.0f);
            numberRowE = new Vector2(790.0f, 20.0f);
            numberRowF = new Vector2(920.0f, 20.0f);
            midRowA = new Vector2(367.281f, 279.556f);
            midRowB = new Vector2(733.182f, 279.556f);
            midRowC = new Vector2(538.5f, 219.556f);
            midRowD = new Vector2(452.5f, 219.556f);
            midRowE = new Vector2(742.5f, 219.556f);
            // The base points drop by 48 rather than 24: 721.92 becomes 673.92, and baseLeftLow's
            // 748 becomes 700.
            baseLeft = new Vector2(0.0f, 673.92f);
            baseLeftLow = new Vector2(0.0f, 700.0f);
            baseSlotA = new Vector2(135.752f, 673.92f);
            baseSlotB = new Vector2(201.712f, 673.92f);
            baseSlotC = new Vector2(247.252f, 673.92f);
            baseSlotD = new Vector2(381.608f, 673.92f);
            baseSlotE = new Vector2(441.364f, 673.92f);
            baseSlotF = new Vector2(1004.561f, 673.92f);
            // The edge points drop by 47, from 721.882 to 674.882. This differs from both the base
            // points and the general 24.
            edgeRightTop = new Vector2(1188.0f, 674.882f);
            edgeRightMid = new Vector2(1188.0f, 624.882f);
            edgeRightLow = new Vector2(1188.0f, 574.882f);
            // The wickets return to the regular 24 drop: 581.42 becomes 557.42, and wicketCenter's
            // 572.5 becomes 548.5.
            wicketLeft = new Vector2(576.0f, 557.42f);
            wicketRight = new Vector2(656.0f, 557.42f);
            wicketCenter = new Vector2(530.0f, 548.5f);
        }
    }
}
