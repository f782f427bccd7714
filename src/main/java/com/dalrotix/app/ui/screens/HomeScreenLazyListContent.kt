/*
 * Packages the 37 values the home list body needs into one Function1<LazyListScope, Unit> object.
 * The constructor captures them, and invoke forwards them in the same order to
 * homeScreenLazyListBody, with the receiving LazyListScope added as the last argument. The Boolean
 * and Float fields are fixed when the object is built. The State, MutableState, LazyListState and
 * FocusRequester fields are shared references, so the body sees their values as they stand at the
 * moment invoke runs.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/** Conteúdo da lista da home; encaminha os valores capturados para [homeScreenLazyListBody]. */
class HomeScreenLazyListContent(
    private val capturedList: List<Any?>,
    private val capturedSecondList: List<Any?>,
    private val capturedMap: Map<Any?, Any?>,
    private val capturedSecondMap: Map<Any?, Any?>,
    private val capturedThirdList: List<Any?>,
    private val capturedSet: Set<Any?>,
    private val capturedFunction3: Function3<Any?, Any?, Any?, Any?>,
    private val capturedFunction1: Function1<Any?, Any?>,
    private val capturedSecondFunction1: Function1<Any?, Any?>,
    private val capturedSecondFunction3: Function3<Any?, Any?, Any?, Any?>,
    private val capturedThirdFunction1: Function1<Any?, Any?>,
    private val capturedFourthFunction1: Function1<Any?, Any?>,
    private val capturedFifthFunction1: Function1<Any?, Any?>,
    private val capturedListState: LazyListState,
    private val capturedThirdListItems: List<Any?>,
    private val capturedFourthList: List<Any?>,
    private val capturedSecondListState: LazyListState,
    private val capturedFifthList: List<Any?>,
    private val capturedSixthList: List<Any?>,
    private val capturedSeventhList: List<Any?>,
    private val capturedEighthList: List<Any?>,
    private val capturedNinthList: List<Any?>,
    private val capturedFlag: Boolean,
    private val capturedFocusRequester: FocusRequester,
    private val capturedSecondFlag: Boolean,
    private val capturedState: State<Any?>,
    private val capturedMutableState: MutableState<Any?>,
    private val capturedFloat: Float,
    private val capturedSixthFunction1: Function1<Any?, Any?>,
    private val capturedSecondMutableState: MutableState<Any?>,
    private val capturedScope: CoroutineScope,
    private val capturedThirdMutableState: MutableState<Any?>,
    private val capturedSeventhFunction1: Function1<Any?, Any?>,
    private val capturedEighthFunction1: Function1<Any?, Any?>,
    private val capturedNinthFunction1: Function1<Any?, Any?>,
    private val capturedFunction2: Function2<Any?, Any?, Any?>,
    private val capturedTenthFunction1: Function1<Any?, Any?>,
) : Function1<LazyListScope, Unit> {
    // Because the class implements Function1<LazyListScope, Unit>, an instance can stand wherever
    // a LazyListScope.() -> Unit lambda is expected, with the scope arriving as this parameter.
    override fun invoke(scope: LazyListScope) {
        // Arguments are positional and many share a type, such as the ten Function1<Any?, Any?>
        // values and the ten List<Any?> fields, so swapping two of them still compiles. Any change
        // to the constructor order must therefore be mirrored here and keep matching
        // homeScreenLazyListBody's parameter order, with scope always passed last.
        homeScreenLazyListBody(
            capturedList,
            capturedSecondList,
            capturedMap,
            capturedSecondMap,
            capturedThirdList,
            capturedSet,
            capturedFunction3,
            capturedFunction1,
            capturedSecondFunction1,
            capturedSecondFunction3,
            capturedThirdFunction1,
            capturedFourthFunction1,
            capturedFifthFunction1,
            capturedListState,
            capturedThirdListItems,
            capturedFourthList,
            capturedSecondListState,
            capturedFifthList,
            capturedSixthList,
            capturedSeventhList,
            capturedEighthList,
            capturedNinthList,
            capturedFlag,
            capturedFocusRequester,
            capturedSecondFlag,
            capturedState,
            capturedMutableState,
            capturedFloat,
            capturedSixthFunction1,
            capturedSecondMutableState,
            capturedScope,
            capturedThirdMutableState,
            capturedSeventhFunction1,
            capturedEighthFunction1,
            capturedNinthFunction1,
            capturedFunction2,
            capturedTenthFunction1,
            scope,
        )
    }
}
