package com.rallavik.credix.ui.biometrics

import com.rallavik.credix.R

/**
 * Cada guía hablada y el recurso de audio en res/raw que le corresponde.
 */
enum class VoiceClip(val resId: Int) {
    /**
     * Each resId must exist in res/raw; renaming a file breaks compilation of this enum.
     */
    NoRostro(R.raw.voz_no_rostro),
    Acercate(R.raw.voz_acercate),
    AbreOjos(R.raw.voz_abre_ojos),
    NoTeMuevas(R.raw.voz_no_te_muevas),
    MiraFrente(R.raw.voz_mira_frente),
    GiraDerecha(R.raw.voz_gira_derecha),
    GiraIzquierda(R.raw.voz_gira_izquierda),
    UnPocoMas(R.raw.voz_un_poco_mas),
    VueltaCentro(R.raw.voz_vuelta_centro),
    /**
     * Listo plays only once capture is complete, never as a pose instruction.
     */
    Listo(R.raw.voz_listo)
}
