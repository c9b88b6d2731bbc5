package kd.tsc.tspr.common.dto.response.hsbs;

import java.math.BigDecimal;

/**
 * Replacement of the sibling application's salary amount of an offer (not to be had here): a salary
 * standard item, its amount and the id of its currency.
 */
public class QuerySalaryAmountRespVal {

    private final Long salaryStdItemId;

    private final BigDecimal amount;

    private final Long currency;

    public QuerySalaryAmountRespVal(Long salaryStdItemId, BigDecimal amount, Long currency) {
        this.salaryStdItemId = salaryStdItemId;
        this.amount = amount;
        this.currency = currency;
    }

    public Long getSalaryStdItemId() {
        return salaryStdItemId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public Long getCurrency() {
        return currency;
    }
}
