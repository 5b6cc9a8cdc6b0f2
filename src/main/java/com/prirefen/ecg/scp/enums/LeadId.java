package com.prirefen.ecg.scp.enums;

import com.prirefen.ecg.scp.exceptions.UnknownParamException;

import unnamed.CodedValue;
import unnamed.EnumLookup;

/**
 * Lead codes with their numbers; get maps a stored short back to the constant, so the numbers must
 * stay unique and unchanged.
 */
public enum LeadId implements CodedValue<Short> {

    /**
     * Code 0 stands for a lead with no defined identity.
     */
    Undefined(0),

    /**
     * Einthovens Lead I
     */
    I(1),

    /**
     * Einthovens Lead II
     */
    II(2),

    /**
     * Chest Lead V1
     */
    V1(3),

    /**
     * Chest Lead V2
     */
    V2(4),

    /**
     * Chest Lead V3
     */
    V3(5),

    /**
     * Chest Lead V4
     */
    V4(6),

    /**
     * Chest Lead V5
     */
    V5(7),

    /**
     * Chest lead Lead V6
     */
    V6(8),

    /**
     * Lead V7
     */
    V7(9),

    /**
     * High Right Precordial Lead V2R
     */
    V2R(10),

    /**
     * High Right Precordial Lead V3R
     */
    V3R(11),

    /**
     * High Right Precordial Lead V4R
     */
    V4R(12),

    /**
     * High Right Precordial Lead V5R
     */
    V5R(13),

    /**
     * High Right Precordial Lead V6R
     */
    V6R(14),

    /**
     * High Right Precordial Lead V7R
     */
    V7R(15),

    /**
     * Frank Lead X
     */
    X(16),

    /**
     * Frank Lead Y
     */
    Y(17),

    /**
     * Frank Lead Z
     */
    Z(18),

    /**
     * Modified Chest Lead CC5=V5
     */
    CC5(19),

    /**
     * Modified Chest Lead CM5
     */
    CM5(20),

    /**
     * Left Arm Ventral Aspects
     */
    LA(21),

    /**
     * Right Arm Ventral Aspects
     */
    RA(22),

    /**
     * Left Leg Ventral Aspects
     */
    LL(23),

    /**
     * Superior(headside)Left Leg Dorsal Aspects fI
     */
    fI(24),

    /**
     * Superior(headside)Mid Sternum Ventral Aspects fE
     */
    fE(25),

    /**
     * Superior(headside) Mid Left Axillary Ventral Aspects fC
     */
    fC(26),

    /**
     * Superior(headside) Mid Right Axillary Ventral Aspects fA
     */
    fA(27),

    /**
     * Superior(headside) Mid Cetral Axillary Ventral Aspects fM
     */
    fM(28),

    /**
     * Superior(headside) Mid Spine Dorsal Aspects fF
     */
    fF(29),

    /**
     * Inferior(feetside) Cranial Aspects fH
     */
    fH(30),

    /**
     * Inverse of Lead I
     */
    dI(31),

    /**
     * Inverse of Lead II
     */
    dIIl(32),

    /**
     * Inverse of Lead V1
     */
    dV1(33),

    /**
     * Inverse of Lead V2
     */
    dV2(34),

    /**
     * Inverse of Lead V3
     */
    dV3(35),

    /**
     * Inverse of Lead V4
     */
    dV4(36),

    /**
     * Inverse of Lead V5
     */
    dV5(37),

    /**
     * Inverse of Lead V6
     */
    dV6(38),

    /**
     * Inverse of Lead V7
     */
    dV7l(39),

    /**
     * Inverse of Lead V2R
     */
    dV2R(40),

    /**
     * Inverse of Lead V3R
     */
    dV3R(41),

    /**
     * Inverse of Lead V4R
     */
    dV4R(42),

    /**
     * Inverse of Lead V5R
     */
    dV5R(43),

    /**
     * Inverse of Lead V6R
     */
    dV6R(44),

    /**
     * Inverse of Lead V7R
     */
    dV7R(45),

    /**
     * Inverse of Lead X
     */
    dX(46),

    /**
     * Inverse of Lead Y
     */
    dY(47),

    /**
     * Inverse of Lead Z
     */
    dZ(48),

    /**
     * Inverse ofLead CC5
     */
    dCC5(49),

    /**
     * Inverse of Lead CM5
     */
    dCM5(50),

    /**
     * Inverse of Lead LA
     */
    dLA(51),

    /**
     * Inverse of Lead RA
     */
    dRA(52),

    /**
     * Inverse of Lead LL
     */
    dLL(53),

    /**
     * Inverse of Lead flin.
     */
    dfl(54),

    /**
     * Inverse of Lead fE
     */
    dfE(55),

    /**
     * Inverse of Lead fC
     */
    dfC(56),

    /**
     * Inverse of Lead fA
     */
    dfA(57),

    /**
     * Inverse of Lead fM
     */
    dfM(58),

    /**
     * Inverse of Lead fF
     */
    dfF(59),

    /**
     * Inverse of Lead fH
     */
    dfH(60),

    /**
     * Einthovens Lead III
     */
    III(61),

    /**
     * Goldbergers Lead aVR
     */
    aVR(62),

    /**
     * Goldbergers Lead aVL
     */
    aVL(63),

    /**
     * Goldbergers Lead aVF
     */
    aVF(64),

    /**
     * Goldbergers Lead aVRneg
     */
    aVRneg(65),

    /**
     * Right Precordial Lead V8
     */
    V8(66),

    /**
     * Right Precordial Lead V9
     */
    V9(67),

    /**
     * Right Precordial Lead V8R
     */
    V8R(68),

    /**
     * Right Precordial Lead V9R
     */
    V9R(69),

    /**
     * Horizontal Lead D	Y dextra
     */
    D(70),

    /**
     * Horizontal Lead A	Y dexter
     */
    A(71),

    /**
     * Vertical Lead J	Down
     */
    J(72),

    /**
     * Defibrillator
     */
    Defib(73),

    /**
     * Pacer
     */
    Extern(74),

    /**
     * Arm Lead A1	Right arm to right wrist
     */
    A1(75),

    /**
     * Arm Lead A2	Left arm to right wrist
     */
    A2(76),

    /**
     * Arm Lead A3	Left arm to left wrist
     */
    A3(77),

    /**
     * Arm Lead A4	Right arm to left wrist
     */
    A4(78),

    /**
     * Inverse of Lead V8
     */
    dV8(79),

    /**
     * Inverse of Lead V9
     */
    dV9(80),

    /**
     * Inverse of Lead V8R
     */
    dV8R(81),

    /**
     * Inverse of Lead V9R
     */
    dV9R(82),

    /**
     * Inverse of Lead D
     */
    dD(83),

    /**
     * Inverse of Lead A
     */
    dA(84),

    /**
     * Inverse of Lead J
     */
    dJ(85),

    /**
     * Chest Lead
     */
    Chest(86),

    /**
     * Bipolar Chest Lead V
     */
    V(87),

    /**
     * Bipolar Limb Lead VR
     */
    VR(88),

    /**
     * Bipolar Limb Lead VL
     */
    VL(89),

    /**
     * Bipolar Limb Lead VF
     */
    VF(90),

    /**
     * Mason-Likar Lead Modification MCL
     */
    MCL(91),

    /**
     * Mason-Likar Lead Modification MCL1
     */
    MCL1(92),

    /**
     * Mason-Likar Lead Modification MCL2
     */
    MCL2(93),

    /**
     * Mason-Likar Lead Modification MCL3
     */
    MCL3(94),

    /**
     * Mason-Likar Lead Modification MCL4
     */
    MCL4(95),

    /**
     * Mason-Likar Lead Modification MCL5
     */
    MCL5(96),

    /**
     * Mason-Likar Lead Modification MCL6
     */
    MCL6(97),

    /**
     * Modified Chest Lead CC
     */
    CC(98),

    /**
     * Modified Chest Lead CC1
     */
    CC1(99),

    /**
     * Modified Chest Lead CC2
     */
    CC2(100),

    /**
     * Modified Chest Lead CC3
     */
    CC3(101),

    /**
     * Modified Chest Lead CC4
     */
    CC4(102),

    /**
     * Modified Chest Lead CC6
     */
    CC6(103),

    /**
     * Modified Chest Lead CC7
     */
    CC7(104),

    /**
     * Modified Chest Lead CM
     */
    CM(105),

    /**
     * Modified Chest Lead CM1
     */
    CM1(106),

    /**
     * Modified Chest Lead CM2
     */
    CM2(107),

    /**
     * Modified Chest Lead CM3
     */
    CM3(108),

    /**
     * Modified Chest Lead CM4
     */
    CM4(109),

    /**
     * Modified Chest Lead CM6
     */
    CM6(110),

    /**
     * Inverse of Lead III
     */
    dIII(111),

    /**
     * Inverse of Lead aVR
     */
    daVR(112),

    /**
     * Inverse of Lead aVL
     */
    daVL(113),

    /**
     * Inverse of Lead aVF
     */
    daVF(114),

    /**
     * Inverse of Lead aVRneg
     */
    daVRneg(115),

    /**
     * Inverse of Chest Lead
     */
    dChest(116),

    /**
     * Inverse of Bipolar Chest Lead V
     */
    dV(117),

    /**
     * Inverse of Bipolar Limb Lead VR
     */
    dVR(118),

    /**
     * Inverse of Bipolar Limb Lead VL
     */
    dVL(119),

    /**
     * Inverse of Bipolar Limb Lead VF
     */
    dVF(120),

    /**
     * Modified Chest Lead CM7
     */
    CM7(121),

    /**
     * Modified Chest Lead CH5
     */
    CH5(122),

    /**
     * Modified Chest Lead CS5
     */
    CS5(123),

    /**
     * Modified Chest Lead CB5
     */
    CB5(124),

    /**
     * Modified Chest Lead CR5
     */
    CR5(125),

    /**
     * Modified Chest Lead ML
     */
    ML(126),

    /**
     * Modified Chest Lead AB1
     */
    AB1(127),

    /**
     * Modified Chest Lead AB2
     */
    AB2(128),

    /**
     * Modified Chest Lead AB3
     */
    AB3(129),

    /**
     * Modified Chest Lead AB4
     */
    AB4(130),

    /**
     * Modified Chest Lead ES
     */
    ES(131),

    /**
     * Modified Chest Lead AS
     */
    AS(132),

    /**
     * Modified Chest Lead AI
     */
    AI(133),

    /**
     * Modified Chest Lead S
     */
    S(134),

    /**
     * Inverse of Defibrillator
     */
    dDefib(135),

    /**
     * Inverse of Pacer
     */
    dExtern(136),

    /**
     * Inverse of Arm Lead A1	Right arm to right wrist
     */
    dA1(137),

    /**
     * Inverse of Arm Lead A2	Left arm to right wrist
     */
    dA2(138),

    /**
     * Inverse of Arm Lead A3	Left arm to left wrist
     */
    dA3(139),

    /**
     * Inverse of Arm Lead A4	Right arm to left wrist
     */
    dA4(140),

    /**
     * Inverse of Mason-Likar Lead Modification MCL1
     */
    dMCL1(141),

    /**
     * Inverse of Mason-Likar Lead Modification MCL2
     */
    dMCL2(142),

    /**
     * Inverse of Mason-Likar Lead Modification MCL3
     */
    dMCL3(143),

    /**
     * Inverse of Mason-Likar Lead Modification MCL4
     */
    dMCL4(144),

    /**
     * Inverse of Mason-Likar Lead Modification MCL5
     */
    dMCL5(145),

    /**
     * Inverse of Mason-Likar Lead Modification MCL6
     */
    dMCL6(146),

    /**
     * Right leg
     */
    RL(147),

    /**
     * Modified Bipolar Chest Lead CV5RL = right arm - ventra,
     * right leg - V5
     */

    CV5RL(148),

    /**
     * Modified Bipolar Chest Lead CV6LL = right arm - ventral,
     * left leg - V6
     */
    CV6LL(149),

    /**
     * Modified Bipolar Chest Lead CV6LU = right arm - V6,
     * left leg -H Left arm
     */
    CV6LU(150),

    /**
     * Right Precordial Lead V10
     */
    V10(151),

    /**
     * Inverse of Mason-Likar Lead MCL
     */
    dMCL(152),

    /**
     * Inverse of Lead CC
     */
    dCC(153),

    /**
     * Inverse of Lead CC1
     */
    dCC1(154),

    /**
     * Inverse of Lead CC2
     */
    dCC2(155),

    /**
     * Inverse of Lead CC3,In
     */
    dCC3(156),

    /**
     * Inverse of Lead CC4
     */
    dCC4(157),

    /**
     * Inverse of Lead CC6
     */
    dCC6(158),

    /**
     * Inverse of Lead CC7
     */
    dCC7(159),

    /**
     * Inverse of Lead CM
     */
    dCM(160),

    /**
     * Inverse of Lead CM1
     */
    dCM1(161),

    /**
     * Inverse of Lead CM2
     */
    dCM2(162),

    /**
     * Inverse of Lead CM3
     */
    dCM3(163),

    /**
     * Inverse of Lead CM4
     */
    dCM4(164),

    /**
     * Inverse of Lead CM6
     */
    dCM6(165),

    /**
     * Modified Chest Lead dCM7
     */
    dCM7(166),

    /**
     * Modified Chest Lead dCH5
     */
    dCH5(167),

    /**
     * Modified Chest Lead dCS5
     */
    dCS5(168),

    /**
     * Modified Chest Lead dCB5
     */
    dCB5(169),

    /**
     * Modified Chest Lead dCR5
     */
    dCR5(170),

    /**
     * Modified Chest Lead dML
     */
    dML(171),

    /**
     * Modified Chest Lead dAB1
     */
    dAB1(172),

    /**
     * Modified Chest Lead dAB2
     */
    dAB2(173),

    /**
     * Modified Chest Lead dAB3
     */
    dAB3(174),

    /**
     * Modified Chest Lead dAB4
     */
    dAB4(175),

    /**
     * Modified Chest Lead dES
     */
    dES(176),

    /**
     * Modified Chest Lead dAS
     */
    dAS(177),

    /**
     * Modified Chest Lead dAI
     */
    dAI(178),

    /**
     * Modified Chest Lead dS
     */
    dS(179),

    /**
     * Inverse of lead RL
     */
    dRL(180),

    /**
     * V5RL = right arm - ventral, right leg - V5
     */
    dCV5RL(181),

    /**
     * V6LL = right arm - ventral, left leg - V6
     */
    dCV6LL(182),

    /**
     * V6LU = right arm - V6, leftleg - high left arm
     */
    dCV6LU(183),

    /**
     * The trailing comma before the semicolon is legal Java and adds no constant.
     */
    dV10(184),;

    /**
     * The lookup table is built from every constant's value; a repeated value would make lookup by
     * number ambiguous.
     */
    private static final EnumLookup<Short, LeadId> lookup = EnumLookup.of(LeadId.class);

    /**
     * Held as a short because the lookup key type is Short; every code from 0 to 184 fits.
     */
    private short value;

    LeadId(int value) {
        // Narrowing to short would wrap any code above 32767, so new codes must stay inside that
        // range.
        this.value = (short) value;
    }

    /**
     * A number with no matching constant is reported by the lookup through UnknownParamException,
     * a checked reader error.
     */
    public static LeadId get(short value) throws UnknownParamException {
        return lookup.get(value);
    }

    @Override
    public final Short getValue() {
        return value;
    }

    @Override
    public final String toString() {
        // Returns the constant name, such as aVR, so toString always matches valueOf and never
        // shows the numeric code.
        return name();
    }

}
